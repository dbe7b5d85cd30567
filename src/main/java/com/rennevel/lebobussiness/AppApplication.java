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

/**
 * Holds process-wide session and device state in static fields, so every screen reads the same
 * values. The static block runs when the class loads, before onCreate.
 */
public class AppApplication extends Application implements StoragePaths {
    public static String nickname;
    public static Context appContext;
    public static String deviceToken;
    public static boolean initialized;
    public static String packageName;
    private static int selectedIndex;
    private static String deviceId;
    private static String loginName;
    public static int netStatus = 0;
    public static int userType = 0;
    public static int pageSize = 0;
    public static int messageCount = 0;
    public static boolean ready = false;
    private static String pushTag;
    private static String pushAlias;
    private static int parkState;
    private static String userPhone;
    private static int pendingCount;
    private static String userId;
    public static int screenWidth;
    public static int screenHeight;
    public static String versionName;
    private static ArrayList<ModelLogIn.ModelPklots> pklots;
    SystemMessageNotificationReceiver receiver;
    IntentFilter intentFilter;
    static{
        // createDirectories runs only when the root directory is absent. If the root exists,
        // missing subdirectories are not created here.
        File file = new File(APP_ROOT_DIR);
        if(!file.exists()){
            AppApplication.createDirectories();
        }
    }
    public static String getShopUserId() {
        return userId;
    }

    public static void setParkState(int parkState) {
        AppApplication.parkState = parkState;
    }

    public static void saveLeboPid(Context context, String pid) {
        SharedPreferences prefs = context.getSharedPreferences("lebo_states", Context.MODE_PRIVATE);
        prefs.edit().putString("lebo_pid", pid).commit();
    }

    public static void saveShowFlag(Context context, boolean isShow) {
        SharedPreferences prefs = context.getSharedPreferences("lebo_states", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("isShow", isShow).commit();
    }

    public static void setUserId(String userId) {
        AppApplication.userId = userId;
    }

    public static void setPklots(ArrayList<ModelLogIn.ModelPklots> pklots) {
        AppApplication.pklots = pklots;
    }

    public static void setReady(boolean ready) {
        AppApplication.ready = ready;
    }

    public static boolean loadShowFlag(Context context) {
        boolean isShow = false;
        SharedPreferences prefs = context.getSharedPreferences("lebo_states", Context.MODE_PRIVATE);
        // When "isShow" was never saved this returns true; the initial false is always
        // overwritten.
        isShow = prefs.getBoolean("isShow", true);
        return isShow;
    }

    public static String getPushTag() {
        return pushTag;
    }

    public static String loadLeboPid(Context context) {
        String pid = "湘A";
        SharedPreferences prefs = context.getSharedPreferences("lebo_states", Context.MODE_PRIVATE);
        // Falls back to the same literal used as the initial value when "lebo_pid" was never
        // saved.
        pid = prefs.getString("lebo_pid", "湘A");
        return pid;
    }

    public static void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public static void setPushTag(String pushTag) {
        AppApplication.pushTag = pushTag;
    }

    public static String getPushAlias() {
        return pushAlias;
    }

    public static void setPendingCount(int pendingCount) {
        AppApplication.pendingCount = pendingCount;
    }

    public static void setPushAlias(String pushAlias) {
        AppApplication.pushAlias = pushAlias;
    }

    public static int getParkState() {
        return parkState;
    }

    public static void setUserType(int userType) {
        AppApplication.userType = userType;
    }

    private static String accessToken;

    public static void setAccessToken(String accessToken) {
        AppApplication.accessToken = accessToken;
    }

    public static String getAccessToken() {
        return accessToken;
    }

    public static void setUserPhone(String userPhone) {
        AppApplication.userPhone = userPhone;
    }

    public static void setPageSize(int pageSize) {
        AppApplication.pageSize = pageSize;
    }

    public static String getUserPhone() {
        return userPhone;
    }

    public static void setNickname(String nickname) {
        AppApplication.nickname = nickname;
    }

    public static void setMessageCount(int messageCount) {
        AppApplication.messageCount = messageCount;
    }

    public static int getSelectedIndex() {
        return selectedIndex;
    }

    public static void setDeviceToken(String deviceToken) {
        AppApplication.deviceToken = deviceToken;
    }

    public static void setNetStatus(int netStatus) {
        AppApplication.netStatus = netStatus;
    }

    public static ArrayList<ModelLogIn.ModelPklots> getPklots() {
        return pklots;
    }

    public static void setLoginName(String loginName) {
        AppApplication.loginName = loginName;
    }

    public static String getNickname() {
        return nickname;
    }

    public static void setDeviceId(String deviceId) {
        AppApplication.deviceId = deviceId;
    }

    public static int getNetStatus() {
        return netStatus;
    }

    public static String buildFilePath(String filename) {
        StringBuilder sb = new StringBuilder(AppApplication.PICTURE_DIR);
        // Example: "a.jpg" gives PICTURE_DIR followed by the platform separator and "a.jpg".
        sb.append(File.separatorChar).append(filename);
        return sb.toString();
    }

    public static int getUserType() {
        return userType;
    }

    public static int getPageSize() {
        return pageSize;
    }

    public static boolean isReady() {
        return ready;
    }

    public static int getMessageCount() {
        return messageCount;
    }

    public static String getDeviceToken() {
        return deviceToken;
    }

    public static String getLoginName() {
        return loginName;
    }

    public static String getShopDeviceId() {
        return deviceId;
    }

    public static String buildHeadImageName() {
        StringBuilder sb = new StringBuilder();
        // Example: userId "42" at 1700000000000 ms gives "head_42_1700000000000.jpg". After
        // onCreate the userId is "", which gives "head__1700000000000.jpg".
        sb.append("head_").append(userId).append("_").append(System.currentTimeMillis()).append(".jpg");
        return sb.toString();
    }

    /**
     * Each directory is created only if missing, so repeated calls only add what is absent.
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
            info = manager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info.versionName;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(getApplicationContext());
        LEBOSmartPark.destroyDefault();
        packageName = readPackageName();
        ShareSDK.initSDK(getApplicationContext());
        registerSystemReceiver();
        initialized = true;
        LEBOSmartPark.getDefault(getApplicationContext());
        JPushInterface.setDebugMode(false);
        JPushInterface.init(getApplicationContext());
        JPushInterface.resumePush(getApplicationContext());
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(getApplicationContext());
        // From Lollipop on, the status bar draws small icons as white silhouettes, so a dedicated
        // notification icon is used there and the app icon only on older releases.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            builder.statusBarDrawable = R.mipmap.lebo_icon;
        } else {
            builder.statusBarDrawable = R.mipmap.ic_notification;
        }
        // AUTO_CANCEL removes the notification from the shade when the user taps it.
        builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;
        builder.notificationDefaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
        // Registered under builder id 1. Pushes that name id 1 use this icon, sound, vibration and
        // lights.
        JPushInterface.setPushNotificationBuilder(1, builder);
        // Resets session values on every process start. -1 means no selection, and "" keeps a
        // missing userId from being written into file names as "null".
        selectedIndex = -1;
        userId = "";
        pushTag = "";
        // appContext is assigned only here, so static readers see null until onCreate reaches this
        // line.
        appContext = getApplicationContext();
        versionName = readVersionName();
        LogTool.init(false, LogTool.EnumLogFilter.INFO);
        initScreenSize();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Android calls onTerminate only in emulated processes, so on devices the receiver stays
        // registered for the life of the process.
        unregisterReceiver(receiver);
    }

    public void initScreenSize() {
        WindowManager window = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // Read once at startup; later rotation does not update these values.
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
        // The three action strings come from resources, so the receiver only gets broadcasts whose
        // action matches those strings exactly.
        intentFilter = new IntentFilter();
        intentFilter.addAction(getApplicationContext().getResources().getString(R.string.enforce_quite));
        intentFilter.addAction(getApplicationContext().getResources().getString(R.string.notify));
        intentFilter.addAction(getApplicationContext().getResources().getString(R.string.maintain));
        receiver = new SystemMessageNotificationReceiver();
        // Registered on the Application, so it receives broadcasts whatever screen is showing.
        registerReceiver(receiver, intentFilter);
    }
}
