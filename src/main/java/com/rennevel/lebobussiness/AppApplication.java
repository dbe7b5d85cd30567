/*
 * Holds process-wide session and device state in static fields, which other code reads and writes
 * through static getters and setters. It also sets up third-party services when the process
 * starts. Loading the class creates the app's storage folders if the root folder is missing.
 * onCreate then starts Fresco, ShareSDK, the LEBOSmartPark SDK and JPush, registers a receiver for
 * system-message broadcasts, clears the user session, and records the version name and screen
 * size. A few flags survive restarts in the "lebo_states" preferences file.
 */
package com.rennevel.lebobussiness;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.WindowManager;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.rennevel.lebobussiness.constants.StoragePaths;
import com.rennevel.lebobussiness.util.FileUtils;
import com.rennevel.lebobussiness.receivers.SystemMessageNotificationReceiver;
import com.rennevel.sdk.LEBOSmartPark;
import com.rennevel.sdk.datas.models.ModelLogIn;
import com.rennevel.sdk.others.LogTool;

import java.io.File;
import java.util.ArrayList;

public class AppApplication extends Application implements StoragePaths {
    public static String expdate;
    public static Context appContext;
    public static String apiSvr;
    public static boolean initialized;
    public static String packageName;
    private static int userType;
    private static String logoUrl;
    private static String email;
    /**
     * Expiry and debug flags start at 0 and keep that value until their setters are called.
     */
    public static int isExpdate = 0;
    public static int diffDay = 0;
    public static int jpushFlag = 0;
    public static int canDebug = 0;
    public static boolean debugServer = false;
    private static String password;
    private static String shopId;
    private static int isGroupShop;
    private static String userPhone;
    private static int dayDiscount;
    private static String userName;
    public static int screenWidth;
    public static int screenHeight;
    public static String versionName;
    /**
     * Holds the list reference as given to setPklots, so changes made through that reference show
     * here too.
     */
    private static ArrayList<ModelLogIn.ModelPklots> pklots;
    /**
     * Kept as a field so onTerminate can unregister the same receiver object that
     * registerSystemReceiver registered.
     */
    SystemMessageNotificationReceiver receiver;
    IntentFilter intentFilter;
    static{
        File file = new File(APP_ROOT_DIR);
        if(!file.exists()){
            AppApplication.createDirectories();
        }
    }
    public static String getUserName() {
        return userName;
    }

    public static void setIsGroupShop(int isGroupShop) {
        AppApplication.isGroupShop = isGroupShop;
    }

    public static void saveLeboPid(Context context, String pid) {
        // All pid and show-flag values live in the private "lebo_states" file; commit writes to
        // disk before returning, and its boolean result is ignored.
        SharedPreferences prefs = context.getSharedPreferences("lebo_states", Context.MODE_PRIVATE);
        prefs.edit().putString("lebo_pid", pid).commit();
    }

    public static void saveShowFlag(Context context, boolean isShow) {
        SharedPreferences prefs = context.getSharedPreferences("lebo_states", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("isShow", isShow).commit();
    }

    public static void setUserName(String userName) {
        AppApplication.userName = userName;
    }

    public static void setPklots(ArrayList<ModelLogIn.ModelPklots> pklots) {
        AppApplication.pklots = pklots;
    }

    public static void setDebugServer(boolean debugServer) {
        AppApplication.debugServer = debugServer;
    }

    public static boolean loadShowFlag(Context context) {
        boolean isShow = false;
        SharedPreferences prefs = context.getSharedPreferences("lebo_states", Context.MODE_PRIVATE);
        // Defaults to true, so the flag reads as shown until saveShowFlag(context, false) has been
        // called.
        isShow = prefs.getBoolean("isShow", true);
        return isShow;
    }

    public static String getPassword() {
        return password;
    }

    public static String loadLeboPid(Context context) {
        String pid = "湘A";
        SharedPreferences prefs = context.getSharedPreferences("lebo_states", Context.MODE_PRIVATE);
        // Returns "湘A" when no pid has been saved yet; the local default above is overwritten by
        // this call either way.
        pid = prefs.getString("lebo_pid", "湘A");
        return pid;
    }

    public static void setUserType(int userType) {
        AppApplication.userType = userType;
    }

    public static void setPassword(String password) {
        AppApplication.password = password;
    }

    public static String getShopId() {
        return shopId;
    }

    public static void setDayDiscount(int dayDiscount) {
        AppApplication.dayDiscount = dayDiscount;
    }

    public static void setShopId(String shopId) {
        AppApplication.shopId = shopId;
    }

    public static int getIsGroupShop() {
        return isGroupShop;
    }

    public static void setDiffDay(int diffDay) {
        AppApplication.diffDay = diffDay;
    }

    private static String shopName;

    public static void setShopName(String shopName) {
        AppApplication.shopName = shopName;
    }

    public static String getShopName() {
        return shopName;
    }

    public static void setUserPhone(String userPhone) {
        AppApplication.userPhone = userPhone;
    }

    public static void setJpushFlag(int jpushFlag) {
        AppApplication.jpushFlag = jpushFlag;
    }

    public static String getUserPhone() {
        return userPhone;
    }

    public static void setExpdate(String expdate) {
        AppApplication.expdate = expdate;
    }

    public static void setCanDebug(int canDebug) {
        AppApplication.canDebug = canDebug;
    }

    public static int getUserType() {
        return userType;
    }

    public static void setApiSvr(String apiSvr) {
        AppApplication.apiSvr = apiSvr;
    }

    public static void setIsExpdate(int isExpdate) {
        AppApplication.isExpdate = isExpdate;
    }

    public static ArrayList<ModelLogIn.ModelPklots> getPklots() {
        return pklots;
    }

    public static void setEmail(String email) {
        AppApplication.email = email;
    }

    public static String getExpdate() {
        return expdate;
    }

    public static void setLogoUrl(String logoUrl) {
        AppApplication.logoUrl = logoUrl;
    }

    public static int getIsExpdate() {
        return isExpdate;
    }

    public static String buildFilePath(String filename) {
        // For example, filename "a.jpg" gives PICTURE_DIR followed by "/a.jpg" on Android, where
        // the separator is '/'.
        StringBuilder sb = new StringBuilder(AppApplication.PICTURE_DIR);
        sb.append(File.separatorChar).append(filename);
        return sb.toString();
    }

    public static int getDiffDay() {
        return diffDay;
    }

    public static int getJpushFlag() {
        return jpushFlag;
    }

    public static boolean isDebugServer() {
        return debugServer;
    }

    public static int getCanDebug() {
        return canDebug;
    }

    public static String getApiSvr() {
        return apiSvr;
    }

    public static String getEmail() {
        return email;
    }

    public static String getLogoUrl() {
        return logoUrl;
    }

    public static String buildHeadImageName() {
        StringBuilder sb = new StringBuilder();
        // Example: userName "42" at 1700000000000 ms gives "head_42_1700000000000.jpg". After
        // onCreate the userName is "", which gives "head__1700000000000.jpg".
        sb.append("head_").append(userName).append("_").append(System.currentTimeMillis()).append(".jpg");
        return sb.toString();
    }

    /**
     * Checks and creates each folder separately, so an existing folder is left alone and only the
     * missing ones are made. The root comes first so it exists before the folders under it.
     */
    public static void createDirectories() {
        if (!FileUtils.fileExists(APP_ROOT_DIR)) {
            FileUtils.makeDirectory(APP_ROOT_DIR);
        }
        if (!FileUtils.fileExists(CACHE_DIR)) {
            FileUtils.makeDirectory(CACHE_DIR);
        }
        if (!FileUtils.fileExists(DATABASE_DIR)) {
            FileUtils.makeDirectory(DATABASE_DIR);
        }
        if (!FileUtils.fileExists(FILE_DIR)) {
            FileUtils.makeDirectory(FILE_DIR);
        }
        if (!FileUtils.fileExists(MUSIC_DIR)) {
            FileUtils.makeDirectory(MUSIC_DIR);
        }
        if (!FileUtils.fileExists(PICTURE_DIR)) {
            FileUtils.makeDirectory(PICTURE_DIR);
        }
        if (!FileUtils.fileExists(TEMP_DIR)) {
            FileUtils.makeDirectory(TEMP_DIR);
        }
    }

    private String readVersionName() {
        PackageManager manager = getPackageManager();
        PackageInfo info = null;
        try {
            // Flags 0 asks for no extra package details; only versionName is read from the result.
            info = manager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info.versionName;
    }

    @Override
    public void onCreate() {
        // Fresco is started first so that image loading is ready before any screen uses it.
        super.onCreate();
        Fresco.initialize(getApplicationContext());
        // The SDK default is dropped here and requested again with the application context after
        // the receiver is registered and initialized is set.
        LEBOSmartPark.destroyDefault();
        packageName = readPackageName();
        ShareSDK.initSDK(getApplicationContext());
        registerSystemReceiver();
        initialized = true;
        LEBOSmartPark.getDefault(getApplicationContext());
        JPushInterface.setDebugMode(false);
        JPushInterface.init(getApplicationContext());
        // resumePush is called after init, so push delivery is turned back on even if it was
        // stopped earlier.
        JPushInterface.resumePush(getApplicationContext());
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(getApplicationContext());
        // Before API 21 (Lollipop) the full app icon is used in the status bar; from 21 on, a
        // separate notification icon is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            builder.statusBarDrawable = R.mipmap.lebo_icon;
        } else {
            builder.statusBarDrawable = R.mipmap.ic_notification;
        }
        // The flag removes a notification when it is tapped. The three defaults are combined with
        // bitwise OR so sound, vibration and lights all come from the system settings.
        builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;
        builder.notificationDefaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
        // Registers the builder under id 1 for JPush to use when it shows notifications.
        JPushInterface.setPushNotificationBuilder(1, builder);
        // Resets session values on every process start. -1 means no user type yet, and "" keeps a
        // missing userName from being written into file names as "null".
        userType = -1;
        userName = "";
        password = "";
        // appContext is set only at this point, so code that reads it earlier in this method sees
        // null.
        appContext = getApplicationContext();
        versionName = readVersionName();
        // false and INFO are passed to LogTool.init after the other services are set up.
        LogTool.init(false, LogTool.EnumLogFilter.INFO);
        initScreenSize();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Android does not call onTerminate on real devices, only in emulated processes, so this
        // unregister normally does not run.
        unregisterReceiver(receiver);
    }

    public void initScreenSize() {
        WindowManager window = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // Reads the default display size in pixels once, at startup.
        screenWidth = window.getDefaultDisplay().getWidth();
        screenHeight = window.getDefaultDisplay().getHeight();
    }

    public String readPackageName() {
        return getApplicationContext().getPackageName();
    }

    /**
     * 注册系统消息广播接收器
     */
    public void registerSystemReceiver() {
        intentFilter = new IntentFilter();
        // The three action strings come from resources, so the receiver only gets broadcasts whose
        // action matches one of them.
        intentFilter.addAction(getApplicationContext().getResources().getString(R.string.enforce_quite));
        intentFilter.addAction(getApplicationContext().getResources().getString(R.string.notify));
        intentFilter.addAction(getApplicationContext().getResources().getString(R.string.maintain));
        receiver = new SystemMessageNotificationReceiver();
        registerReceiver(receiver, intentFilter);
    }
}
