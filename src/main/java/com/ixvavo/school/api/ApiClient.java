package com.ixvavo.school.api;

import android.os.Handler;
import android.os.Looper;

import com.ixvavo.school.utils.Constants;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /** A client on Constants.schoolUrl as it stands now; callbacks run on the main thread. */
    public static Retrofit getClient() {
        return new Retrofit.Builder()
                .baseUrl(Constants.schoolUrl)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
