/*
 * Returns the app-private preferences file named lebo_sdk; every caller gets the same file, so
 * keys must not collide.
 */
package com.rennevel.sdk.others;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 的 SharedPreferences：所有数据存在同一个文件中
 */
public class PreferenceHelper {
    private static final String PREFERENCES_NAME = "lebo_sdk";

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
