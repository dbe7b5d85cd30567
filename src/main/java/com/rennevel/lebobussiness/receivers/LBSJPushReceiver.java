/*
 * Receives JPush broadcasts and turns custom messages into local notifications and app-internal
 * broadcasts. A custom message is handled only when it carries this app's JPush key, or no key at
 * all. Its JSON payload must also have an evnflag equal to AppApplication.getJpushFlag(). Such a
 * message is shown as a notification and then sent on to SystemMessageNotificationReceiver as
 * either an enforce-quit or a maintain broadcast. Taps on these local notifications come back as
 * broadcasts (ACTION_CLICK_QUIT or ACTION_NOTIFY), while opened JPush notifications start
 * MessageActivity unless they carry the forced-offline text.
 */
package com.rennevel.lebobussiness.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.rennevel.lebobussiness.AppApplication;
import com.rennevel.lebobussiness.R;
import com.rennevel.lebobussiness.activity.MessageActivity;
import com.rennevel.lebobussiness.activity.fragment.MyFragment;
import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 *
 */
public class LBSJPushReceiver extends BroadcastReceiver {

    /**
     * Reset to "" at the start of every onReceive and filled only in the custom-message branch, so
     * it holds nothing across broadcasts.
     */
    private String appKey;

    /**
     * Builds an auto-cancelling notification whose tap sends a broadcast instead of starting an
     * activity, so SystemMessageNotificationReceiver decides what to open.
     */
    private void showNotification(Context context, String msg, String title) {

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setTicker(context.getResources().getString(R.string.app_nameacronym) + "发来一条通知");
        builder.setContentTitle(title);
        builder.setContentText(msg);

        builder.setAutoCancel(true);
        // API 21 and above get a different small-icon resource than older releases.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            builder.setSmallIcon(R.mipmap.lebo_icon);
        else
            builder.setSmallIcon(R.mipmap.ic_notification);

        Intent intent;
        // Exact string match: only this precise forced-offline text maps to ACTION_CLICK_QUIT, and
        // any other wording, even slightly changed, becomes an ordinary ACTION_NOTIFY tap.
        if (msg.equals("您的帐号已在另一台设备登录，您已被强制下线！"))
            intent = new Intent(SystemMessageNotificationReceiver.ACTION_CLICK_QUIT);
        else
            intent = new Intent(SystemMessageNotificationReceiver.ACTION_NOTIFY);

        // Request code 1, flags 0 and an action-only intent are the same for every notification of
        // one kind, so the system hands back the same PendingIntent each time.
        PendingIntent pi = PendingIntent.getBroadcast(context, 1, intent, 0);
        builder.setContentIntent(pi);
        // The strict comparison leaves API 21 itself without the full-screen intent; only 22 and
        // above set it.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
            builder.setFullScreenIntent(pi, true);
        builder.setDefaults(NotificationCompat.DEFAULT_ALL);

        Notification notification = builder.build();

        // The millisecond clock is truncated to its low 32 bits, giving each call its own id so
        // notifications stack instead of replacing each other. Two calls in the same millisecond
        // share an id, and the second replaces the first.
        int id = (int) System.currentTimeMillis();
        notificationManager.notify(id, notification);
        Log.d("JPush", "[MyReceiver] 接收到推送下来的通知\u05aa--" + id);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        appKey = "";
        Bundle bundle = intent.getExtras();
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
                .getAction())) {
            Log.d("JPush", "[MyReceiver] 接收到推送下来的自定义消息:"
                    + bundle.getString(JPushInterface.EXTRA_MESSAGE));
            appKey = bundle
                    .getString("cn.jpush.android.APPKEY");
            // TextUtils.isEmpty is true for null as well as "", so a message with no APPKEY extra
            // is accepted just like one whose key equals the jpush_appkey resource.
            if (context.getResources().getString(R.string.jpush_appkey).equals(appKey) || TextUtils.isEmpty(appKey)) {
                processCustomMessage(context, bundle);
                try {

                    // The payload must be a JSON object with an int "evnflag" and a string
                    // "message". Bad JSON or a missing key throws, the catch below swallows it,
                    // and nothing is shown or broadcast.
                    JSONObject jsonObject = new JSONObject(bundle.getString(JPushInterface.EXTRA_MESSAGE));
                    int evnFlag = jsonObject.getInt("evnflag");
                    // Only messages whose evnflag equals AppApplication.getJpushFlag() are shown
                    // and forwarded. Others are dropped silently.
                    if (AppApplication.getJpushFlag() == evnFlag) {
                        // The title is the app acronym resource followed by the literal "商家". The
                        // body is the payload's "message" text.
                        showNotification(context, jsonObject.getString("message"), context.getResources().getString(R.string.app_nameacronym) + "商家");

                        //被强制下线
                        if (jsonObject.getString("message").equals("您的帐号已在另一台设备登录，您已被强制下线！"))
                            context.sendBroadcast(new Intent(SystemMessageNotificationReceiver.ACTION_ENFORCE_QUIT));
                        else {
                            // Any non-forced-offline text goes out as ACTION_MAINTAIN with the
                            // text in "msg". The receiver then acts only on its exact maintenance
                            // text while the app is in the foreground.
                            Intent maintainIntent = new Intent(SystemMessageNotificationReceiver.ACTION_MAINTAIN);
                            maintainIntent.putExtra("msg", jsonObject.getString("message"));
                            context.sendBroadcast(maintainIntent);
                            // Posted after the maintain broadcast is sent, so subscribers such as
                            // MyFragment learn a new message arrived whatever its text.
                            EventBus.getDefault().post(new MyFragment.NewMessageEvent());
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            // A system-displayed JPush notification is rebroadcast under the action named by the
            // enforce_quite string resource, with its alert text as "msg". Unlike custom messages,
            // no app-key or evnflag check is applied here.
            Intent enforceQuite = new Intent(context.getResources().getString(R.string.enforce_quite));
            enforceQuite.putExtra("msg", bundle.getString(JPushInterface.EXTRA_ALERT));
            context.sendBroadcast(enforceQuite);

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
                .getAction())) {
            try {
                // Only JSONException is caught in this branch; the payload needs a string
                // "message" for anything to open.
                JSONObject jsonObject = new JSONObject(bundle.getString(JPushInterface.EXTRA_MESSAGE));
                String message = jsonObject.getString("message");
                if (!message.equals("您的帐号已在另一台设备登录，您已被强制下线！")) {
                    Intent i = new Intent();
                    i.setClass(context, MessageActivity.class);
                    // A receiver's Context is not an Activity, so NEW_TASK is required to start an
                    // activity from it.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent
                .getAction())) {

        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent
                .getAction())) {
            // Defaults to false when the extra is absent.
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            Log.w("JPush", "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            Log.d("JPush", "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    private void processCustomMessage(Context context, Bundle bundle) {
    }
}
