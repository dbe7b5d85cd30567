/*
 * Periodically compares the installed version name with a stored online version and, when the
 * installed one sorts lower, broadcasts a request to show an update dialog. All work is routed
 * through a main-thread Handler. A start command posts message 1. checkUpdate runs the comparison
 * on a worker thread and answers with message 2, or with message 1 delayed, so the check repeats
 * every 20 minutes until an update is found. A reply broadcast caught by UpdateReciever then opens
 * the download address through openDownloadUrl.
 */
package com.rennevel.lebobussiness.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.rennevel.lebobussiness.constants.StoragePaths;
import com.rennevel.sdk.others.LogTool;

import java.io.File;

/**
 * 自动更新服务：自动检查版本，弹出更新提示，并通过网址进行跳转或下载。
 */
public class AutoDownloadApkService extends Service implements StoragePaths {

    /**
     * Target version compared against in checkUpdate and sent as the "version" extra of the dialog
     * broadcast.
     */
    private static String onlineVersion = "1.0.0";
    private static String updateInfo;
    UpdateReciever updateReceiver;
    private Handler handler;
    private boolean forceUpdate;
    private String apkUrl;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogTool.log("AutoDownloadApkService", "AutoDownloadApkService create!");
        forceUpdate = false;
        // Created in onCreate, so the no-argument Handler binds to the main looper; worker threads
        // hand their results back to the main thread through it.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        checkUpdate();
                        break;
                    case 2:
                        LogTool.log("AutoDownloadApkService", "MESSEGE_SHOW_UPDATE_DIALOG");
                        // Receivers of this action get the version, the info text and the force
                        // flag to build the dialog.
                        Intent intent = new Intent("ACTION_UPDATE_DIALOG");
                        intent.putExtra("version", onlineVersion);
                        intent.putExtra("info", updateInfo);
                        intent.putExtra("isForce", forceUpdate);
                        sendBroadcast(intent);
                        break;
                    case 4:
                        openDownloadUrl(apkUrl, new File(FILE_DIR));
                        break;
                    default:
                        break;
                }
            }
        };
        // Replies to the dialog come back on this action and are handled by UpdateReciever.
        IntentFilter filter = new IntentFilter("ACTION_UPDATE_BACK");
        updateReceiver = new UpdateReciever();
        registerReceiver(updateReceiver, filter);

    }

    private void openDownloadUrl(String downloadUrl, File apkDir) {
        // When forced update is set, this only logs; otherwise the address is opened in a viewer,
        // and a null address opens nothing.
        if (forceUpdate) {// 强制更新
            LogTool.log("AutoDownloadApkService", "点击退出");
        } else if (downloadUrl != null) {// 没有下载地址时不打开
            Intent it = new Intent();
            it.setAction(Intent.ACTION_VIEW);
            it.setData(Uri.parse(downloadUrl));
            // NEW_TASK is needed because a Service, not an Activity, is starting the activity.
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(it);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregister and clear queued messages so a pending 20-minute recheck does not run after
        // the service is gone.
        unregisterReceiver(updateReceiver);
        handler.removeCallbacksAndMessages(null);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a restart by the system, stops the service instead of starting a
        // check.
        if (intent == null) {
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        } else {
            handler.sendEmptyMessage(1);
            return super.onStartCommand(intent, flags, startId);
        }
    }

    public void checkUpdate() {
        (new Thread() {
            public void run() {
                super.run();
                LogTool.log("AutoDownloadApkService", "checkUpdate start!");
                try {
                    // A failed version lookup lands in the catch below, so no recheck is scheduled
                    // in that case.
                    if (isUpdateAvailable(getCurrentVersion(), onlineVersion)) {
                        handler.sendEmptyMessage(2);
                    } else {
                        // 1000 * 60 * 20 = 1,200,000 ms, so the check retries every 20 minutes
                        // while no update is found.
                        handler.sendEmptyMessageDelayed(1, 1000 * 60 * 20);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public String getCurrentVersion() {
        String version;
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo;
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            version = packageInfo.versionName;
            LogTool.log("AutoDownloadApkService", "version = " + version);
        } catch (Exception e) {
            e.printStackTrace();
            // Marker value that isUpdateAvailable turns into an exception.
            version = "error";
        }
        return version;
    }

    public boolean isUpdateAvailable(String currentVersionName, String onlineVersionName) throws Exception {
        LogTool.log("AutoDownloadApkService", "versionCodeCurrent = " + currentVersionName + " versionCodeOnline = " + onlineVersionName);
        if (currentVersionName.equals("error")) {
            throw new Exception("can,t get version code!");
        }
        // Plain lexicographic String comparison, character by character: "1.0.0" against "1.0.1"
        // first differs at index 4, where '0' < '1', giving true.
        return currentVersionName.compareTo(onlineVersionName) < 0;
    }

    // 接收器，收到更新返回广播后打开下载地址
    public class UpdateReciever extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast on ACTION_UPDATE_BACK leads here, whatever extras it carries.
            File apkDir = new File(FILE_DIR);
            openDownloadUrl(apkUrl, apkDir);
        }
    }
}
