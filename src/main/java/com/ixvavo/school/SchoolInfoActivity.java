/*
 * Loads the school's details with a single asynchronous API call and, when a body arrives, fills
 * the name, address, phone, email and website views. It also turns the website text into a
 * tappable link. A network failure shows the error in a toast.
 */
package com.ixvavo.school;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.util.Linkify;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixvavo.school.api.ApiClient;
import com.ixvavo.school.api.ApiSet;
import com.ixvavo.school.data.SchoolInfo;
import com.ixvavo.school.data.SchoolInfoModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class SchoolInfoActivity extends AppCompatActivity {

    /**
     * Holds the first school entry from the last successful response.
     */
    SchoolInfo schoolInfo;
    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_info);
        // Runs after setContentView because the callback looks up views from this layout.
        getSchoolInfo();
    }

    private void getSchoolInfo() {
        // A new API interface is created each time this method is called.
        Retrofit retrofit= ApiClient.getClient();
        ApiSet apiSet= retrofit.create(ApiSet.class);
        apiSet.getSchoolInfo().enqueue(new Callback<SchoolInfoModel>() {
            @Override
            public void onResponse(Call<SchoolInfoModel> call, Response<SchoolInfoModel> response) {
                // When there is no body, the views keep their layout defaults and no message is
                // shown.
                if (response.body() != null) {
                    // Requires at least one entry; an empty list throws IndexOutOfBoundsException
                    // here.
                    schoolInfo = response.body().getSchoolInfo().get(0);
                    //initialise
                    TextView textSchoolName=findViewById(R.id.textSchoolName);
                    TextView textAddress=findViewById(R.id.textAddress);
                    TextView textPhone=findViewById(R.id.textPhone);
                    TextView textEmail=findViewById(R.id.textEmail);
                    TextView textWebsite=findViewById(R.id.textWebsite);

                    //set data to view
                    textSchoolName.setText(schoolInfo.getSchoolName());
                    textAddress.setText("Address : "+schoolInfo.getAddress());
                    textPhone.setText("Phone Number : "+schoolInfo.getPhone());
                    textEmail.setText("Email : "+schoolInfo.getEmail());
                    textWebsite.setText("Website : "+schoolInfo.getWebsite());

                    // Only the web address inside the text becomes clickable; the "Website : "
                    // label stays plain.
                    Linkify.addLinks(textWebsite, Linkify.WEB_URLS);
                }
            }

            @Override
            public void onFailure(Call<SchoolInfoModel> call, Throwable t) {
                // Reports network or parsing failures; the views are left unfilled.
                Toast.makeText(SchoolInfoActivity.this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
