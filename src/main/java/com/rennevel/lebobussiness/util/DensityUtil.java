/*
 * Static helpers that read device and app details, each returning a string and never throwing when
 * a value is missing: the Wi-Fi MAC address, the installed version name, and a device id that
 * falls back to a generated value kept in the SDK preferences.
 */
package com.rennevel.lebobussiness.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.rennevel.sdk.others.PreferenceHelper;

import java.util.UUID;

/**
 * 设备相关信息
 */
public class DensityUtil {

    /**
     * WLAN 的 MAC 地址，取不到时为 ""
     */
    public static String getMacAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return "";
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        // A missing connection info and a null address both give "", so callers always get a
        // non-null string.
        if (info == null || info.getMacAddress() == null) {
            return "";
        }
        return info.getMacAddress();
    }

    /**
     * 当前版本名
     */
    public static String getVersionName(Context context) {
        try {
            // Looking up the app's own package should always succeed; the catch still returns ""
            // so the method never returns null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 设备唯一标识：ANDROID_ID，取不到时生成一个并保存
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can be null or empty on some devices, and only then does the preferences
        // fallback run.
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences sp = PreferenceHelper.getPreferences(context);
        // Once stored under device_id, the generated value is reused, so the id stays the same
        // across calls and launches; commit writes it synchronously before returning.
        id = sp.getString("device_id", "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("device_id", id).commit();
        }
        return id;
    }

    /**
     * 与 getDeviceId 相同
     */
    public static String getEquipmentId(Context context) {
        return getDeviceId(context);
    }
}
