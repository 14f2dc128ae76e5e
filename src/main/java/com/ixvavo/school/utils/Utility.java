package com.ixvavo.school.utils;

import android.content.Context;
import android.preference.PreferenceManager;

public class Utility {

    /** The stored value of key, or "" when nothing is stored under it. */
    public static String getSharedPreferences(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }
}
