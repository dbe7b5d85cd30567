/*
 * Handles four app-internal actions, mostly sent by LBSJPushReceiver and its notifications. A
 * notify tap opens MessageActivity after a one-second delay when one of the app's tasks is found;
 * otherwise it opens the login screen. Enforce-quit resets the JPush alias, turns off auto-login
 * and restarts login in a cleared task. Maintain, in the foreground, records a maintenance state
 * and rebroadcasts the text a second later. The context is kept in a field so the delayed
 * runnables and the alias callback can still reach it.
 */
package com.rennevel.lebobussiness.receivers;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.rennevel.lebobussiness.AppApplication;
import com.rennevel.lebobussiness.activity.LogInActivity;
import com.rennevel.lebobussiness.activity.MessageActivity;
import com.rennevel.lebobussiness.activity.PaySucceedActivity;
import com.rennevel.lebobussiness.wxapi.WXPayEntryActivity;
import com.rennevel.sdk.others.LogTool;
import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Set;

public class SystemMessageNotificationReceiver extends BroadcastReceiver {
    /**
     * All four action strings are built from AppApplication.packageName, so senders must use these
     * constants rather than literal strings.
     */
    private final static String packageName = AppApplication.packageName;
    public static final String ACTION_NOTIFY = packageName + ".action.message.notify";
    public static final String ACTION_ENFORCE_QUIT = packageName + ".action.message.enforce_quite";
    public static final String ACTION_MAINTAIN = packageName + ".action.message.maintain";
    public static final String ACTION_CLICK_QUIT = packageName + ".action.message.click_quite";
    /**
     * Overwritten on every onReceive; the delayed runnables read whatever value it holds when they
     * fire.
     */
    private Context context;
    private boolean appOnTop;
    /**
     * Only read in this class: while true, a notify tap with the app not on top starts no second
     * LogInActivity.
     */
    public static boolean loginShown = false;
    private String maintainMessage;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        Log.d("MsgNotificationReceiver", "MessageNotificationReceiver onReceive");

        if (intent.getAction().equals(ACTION_NOTIFY)) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // At most 40 tasks are examined.
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(40);
            appOnTop = false;
            LogTool.d("MsgNotificationReceiver", "list size = " + tasks.size());
            for (ActivityManager.RunningTaskInfo info : tasks) {
                // Any listed task whose top and base activities both belong to this package counts
                // as "on top", even if it is not the front task.
                if (info.topActivity.getPackageName().equals(packageName) && info.baseActivity.getPackageName().equals(packageName)) {
                    appOnTop = true;
                    LogTool.d("MsgNotificationReceiver", " taskid = " + info.id);
                    break;
                }
            }


            if (appOnTop) {
                // The no-argument Handler binds to the current thread's looper, so the runnable
                // runs on the receiver's thread about 1000 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Both pay-success events are posted before MessageActivity is started.
                        EventBus.getDefault().post(new PaySucceedActivity.PaySuccessEvent());
                        EventBus.getDefault().post(new WXPayEntryActivity.PaySuccessEvent());

                        Intent i = new Intent();
                        i.setClass(SystemMessageNotificationReceiver.this.context, MessageActivity.class);
                        i.putExtra("msg", "mm");
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        SystemMessageNotificationReceiver.this.context.startActivity(i);
                    }
                }, 1000);
            } else {
                LogTool.d("MsgNotificationReceiver", "7777777777777777777777777");
                if (!loginShown) {
                    Intent i = new Intent(context, LogInActivity.class);
                    // CLEAR_TOP removes activities above an existing LogInActivity in its task
                    // instead of stacking a new one over them.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("NOTIFICATION_MESSAGE", true);
                    context.startActivity(i);
                }
            }

        } else if (intent.getAction().equals(ACTION_ENFORCE_QUIT)) {
            // The result arrives asynchronously in tagAliasCallback; the login screen is started
            // without waiting for it.
            JPushInterface.setAliasAndTags(this.context, "1", null, tagAliasCallback);
            SharedPreferences sp = context.getSharedPreferences("log_state", Context.MODE_PRIVATE);
            // Two separate synchronous commits blank the saved password and then disable
            // auto-login, so both are on disk before the login screen starts.
            sp.edit().putString("auto_login_pwd", "").commit();
            sp.edit().putBoolean("is_auto_login", false).commit();
            Intent i = new Intent(this.context, LogInActivity.class);
            // CLEAR_TASK with NEW_TASK wipes the existing task, so Back cannot return to screens
            // from the dropped session.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.putExtra("NOTIFICATION_RELOG", true);
            this.context.startActivity(i);
        } else if (intent.getAction().equals(ACTION_MAINTAIN)) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            // Background processes with this package name are skipped via continue. Only a
            // foreground process whose name equals the package acts.
            for (ActivityManager.RunningAppProcessInfo processInfo : activityManager.getRunningAppProcesses()) {
                if (processInfo.processName.equals(context.getPackageName())) {
                    if (processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        LogTool.d("MsgNotificationReceiver", "程序在后台运行");
                        continue;
                    } else {
                        maintainMessage = intent.getStringExtra("msg");
                        // Only this exact text triggers maintenance handling; any other message is
                        // ignored here.
                        if ("维护消息通知".equals(maintainMessage)) {
                            LogTool.d("MsgNotificationReceiver", "维护通知消息");
                            // The state 1 flag is committed before the delayed broadcast, so it is
                            // already stored when listeners receive it.
                            this.context.getSharedPreferences("maintain", Context.MODE_PRIVATE).edit().putInt("state", 1).commit();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent maintain = new Intent("BACTION_SYSTEM_MESSAGE");
                                    // The field is read when the runnable fires, not when it was
                                    // scheduled.
                                    maintain.putExtra("title", maintainMessage);
                                    SystemMessageNotificationReceiver.this.context.sendBroadcast(maintain);
                                }
                            }, 1000);
                        }
                    }
                }
            }
        } else if (intent.getAction().equals(ACTION_CLICK_QUIT)) {
        }
    }

    /**
     * Code 0 logs success, 6002 is ignored silently, and every other code is logged as an error.
     */
    private final TagAliasCallback tagAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int responseCode, String alias, Set<String> tags) {
            switch (responseCode) {
                case 0: //成功
                    LogTool.i("MsgNotificationReceiver", "Set tag and alias success");
                    break;
                case 6002:
                    break;
                default:
                    LogTool.e("MsgNotificationReceiver", "Failed with errorCode = " + responseCode);
            }
        }
    };


}
