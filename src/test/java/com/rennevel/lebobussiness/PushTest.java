/*
 * Sends the broadcasts the JPush client would deliver, lets the main looper run the app's
 * receivers, then reads back what the app did: the notifications it posted, the action each
 * notification's tap sends, its own broadcasts and the activities it started. Custom messages
 * carry a JSON body with evnflag and message. The tests expect the app to act on one only when
 * evnflag equals the jpushflag AppApplication took from the server's version answer, so each test
 * sets that flag in the Store before the login or version request. broadcasts() empties the
 * recorded list, so tests call it once to discard earlier traffic before asserting. hostShows()
 * decides whether the receivers find an app screen in front.
 */
package com.rennevel.lebobussiness;

import android.app.Activity;
import android.app.Application;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.rennevel.lebobussiness.activity.ADServiceActivity;
import com.rennevel.lebobussiness.activity.LogInActivity;
import com.rennevel.lebobussiness.activity.MessageActivity;
import com.rennevel.lebobussiness.activity.PaySucceedActivity;
import com.rennevel.lebobussiness.receivers.LoopADReceiver;
import com.rennevel.lebobussiness.receivers.SystemMessageNotificationReceiver;
import com.rennevel.lebobussiness.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages as the push client delivers them to the app, and what the app makes of them. */
public class PushTest extends ServerTest {
    /**
     * Text the tests expect to take the forced-quit path: an ACTION_ENFORCE_QUIT broadcast and a
     * notification whose tap sends ACTION_CLICK_QUIT. Opening a notification with this text starts
     * no activity.
     */
    static final String QUIT = "您的帐号已在另一台设备登录，您已被强制下线！";

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The push client's broadcast to the app: its action, the message and the app key it came for. */
    static void push(String action, String extra, String value, String appKey) {
        // The package name as category lets receivers whose filter requires it match, as they
        // would for the push client's own broadcast.
        Intent intent = new Intent(action).addCategory(app().getPackageName());
        intent.putExtra(extra, value);
        // A null appKey leaves the extra out, and the tests expect such a message to be accepted.
        // A key other than the app's, as with "otherkey", is expected to be ignored.
        if (appKey != null) {
            intent.putExtra("cn.jpush.android.APPKEY", appKey);
        }
        app().sendBroadcast(intent);
        // sendBroadcast only queues delivery; idling the main looper runs every receiver before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The JSON is built by concatenation without escaping, so text must hold no quotes or
     * backslashes. For example, message(2, "x", null) sends {"evnflag":2,"message":"x"}.
     */
    static void message(int evnflag, String text, String appKey) {
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_MESSAGE,
                "{\"evnflag\":" + evnflag + ",\"message\":\"" + text + "\"}", appKey);
    }

    static List<Notification> notifications() {
        // Every notification posted through the NotificationManager since the test began, as
        // Robolectric recorded them.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The broadcast a tap on the notification with this text sends. */
    static String tapAction(String text) {
        for (Notification n : notifications()) {
            // Compares the whole EXTRA_TEXT exactly; toString is called on it, so every posted
            // notification must carry a text.
            if (text.equals(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())) {
                // The content PendingIntent's saved intent is the broadcast a tap would fire; only
                // its action is returned.
                return shadowOf(n.contentIntent).getSavedIntent().getAction();
            }
        }
        // Null when no notification has this text.
        return null;
    }

    /** The app's own actions broadcast since the last call. */
    static List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent i : shadowOf(app()).getBroadcastIntents()) {
            // The test's own push() broadcasts all have cn.jpush actions, so dropping them leaves
            // only what the app sent.
            if (!i.getAction().startsWith("cn.jpush")) {
                actions.add(i.getAction());
            }
        }
        // After clearing, the next call and lastBroadcast() see only later broadcasts.
        shadowOf(app()).clearBroadcastIntents();
        return actions;
    }

    static Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        // Unlike broadcasts(), this includes the test's own sends. It throws if nothing was
        // recorded since the last clear.
        return sent.get(sent.size() - 1);
    }

    @Test
    public void customMessageIsShownForwardedAndCounted() {
        // With jpushflag 2 in the version answer, only evnflag 2 messages should be acted upon.
        server.getStore().version.jpushflag = 2;
        // With every message read, the unread count is zero and the count view starts hidden, so
        // its later showing proves the push caused a reload.
        for (Store.Msg m : server.getStore().messages) {
            m.read = true;
        }
        MainActivity main = logInToMain();
        // Confirms the login's version answer carried the flag before any message is sent.
        assertEquals(2, AppApplication.getJpushFlag());
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(2);
        TextView count = main.findViewById(R.id.fg_my_tvCount);
        // Waiting for GONE means the tab's first load has answered.
        waitFor(() -> count.getVisibility() == View.GONE);
        settle(); // the tab's second load (shown again) must not answer after the push's
        // Discards the broadcasts made during login and the tab loads.
        broadcasts();

        // One unread message on the server, so the reload the push triggers should show exactly 1.
        server.getStore().messages.get(0).read = false;
        message(2, "车辆湘A12345已入场", null);
        waitFor(() -> count.getVisibility() == View.VISIBLE);
        assertEquals("1", count.getText().toString());
        // Tapping this message's notification is expected to send ACTION_NOTIFY. The text itself
        // is forwarded at once as ACTION_MAINTAIN under "msg".
        assertEquals(SystemMessageNotificationReceiver.ACTION_NOTIFY, tapAction("车辆湘A12345已入场"));
        assertEquals(SystemMessageNotificationReceiver.ACTION_MAINTAIN, lastBroadcast().getAction());
        assertEquals("车辆湘A12345已入场", lastBroadcast().getStringExtra("msg"));

        broadcasts();
        // Same evnflag, now with the app's own key from resources and the QUIT text.
        message(2, QUIT, app().getString(R.string.jpush_appkey));
        // Exactly one app broadcast: the quit text is not also forwarded as ACTION_MAINTAIN.
        assertEquals(Collections.singletonList(SystemMessageNotificationReceiver.ACTION_ENFORCE_QUIT), broadcasts());
        // The earlier message's notification plus the quit one; the second does not replace the
        // first.
        assertEquals(2, notifications().size());
        assertEquals(SystemMessageNotificationReceiver.ACTION_CLICK_QUIT, tapAction(QUIT));
    }

    @Test
    public void otherMessagesAndNotificationEvents() {
        server.getStore().version.jpushflag = 5;
        Robolectric.buildActivity(LogInActivity.class).setup();
        // LogInActivity's start requests the version. Waiting for 5 means the messages below are
        // judged against this flag, not a value left by an earlier test.
        waitFor(() -> AppApplication.getJpushFlag() == 5);
        broadcasts();
        // Three messages that must be dropped: a wrong evnflag, a foreign app key, and a body that
        // is not JSON.
        message(6, "别的环境", null);
        message(5, "别的应用", "otherkey");
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_MESSAGE, "维护消息通知", null);
        assertTrue(notifications().isEmpty());
        assertTrue(broadcasts().isEmpty());

        // For an opened notification, the quit text is expected to start nothing, while any other
        // text starts MessageActivity.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, JPushInterface.EXTRA_MESSAGE, "{\"message\":\"" + QUIT + "\"}", null);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, JPushInterface.EXTRA_MESSAGE, "{\"message\":\"新消息\"}", null);
        assertEquals(MessageActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // A received notification's alert is expected to be rebroadcast with the app's
        // enforce_quite string as action and the alert under "msg".
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, JPushInterface.EXTRA_ALERT, "系统通知", null);
        assertEquals(app().getString(R.string.enforce_quite), lastBroadcast().getAction());
        assertEquals("系统通知", lastBroadcast().getStringExtra("msg"));
    }

    /**
     * Makes the ActivityManager answer as the system does: while an activity of the app is resumed,
     * its task has it on top and the app's process is in the foreground; with none, no task and a
     * cached process.
     */
    static void hostShows(Activity resumed) {
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        ActivityManager.RunningAppProcessInfo process =
                new ActivityManager.RunningAppProcessInfo(app().getPackageName(), Process.myPid(), null);
        // Starts as cached with no tasks; only a non-null activity raises it to foreground and
        // adds a task.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        if (resumed != null) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            // Both top and base are set to the resumed screen, so code checking either one finds
            // the app.
            task.topActivity = task.baseActivity = resumed.getComponentName();
            tasks.add(task);
            process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        }
        ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        // Each call replaces the previous lists, so a test can switch between foreground and
        // background.
        shadowOf(am).setTasks(tasks);
        shadowOf(am).setProcesses(Collections.singletonList(process));
    }

    static void send(String action, String msg) {
        // Unlike push(), this reaches the app's receivers directly with a "msg" extra, skipping
        // the push client's format.
        app().sendBroadcast(new Intent(action).putExtra("msg", msg));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void aSecondLater() {
        // Advances the main looper's clock one second, running work the receivers posted with a
        // delay up to then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static int maintainState() {
        // Returns 0 when the preference was never written.
        return app().getSharedPreferences("maintain", Context.MODE_PRIVATE).getInt("state", 0);
    }

    @Test
    public void notificationTapAndMaintenanceWithTheAppInFront() {
        PaySucceedActivity paid = Robolectric.buildActivity(PaySucceedActivity.class).setup().get();
        WXPayEntryActivity wxPaid = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        // wxPaid is on top with paid behind it, and both are expected to be finished.
        hostShows(wxPaid);
        // Drops the starts recorded during setup, so only the receiver's remain.
        shadowOf(app()).clearNextStartedActivities();
        send(SystemMessageNotificationReceiver.ACTION_NOTIFY, null);
        // Nothing happens at once, because the receiver defers its work.
        assertFalse(paid.isFinishing());
        assertNull(shadowOf(app()).getNextStartedActivity());
        // After the delay both payment screens finish and MessageActivity opens with the asserted
        // msg extra.
        aSecondLater();
        assertTrue(paid.isFinishing());
        assertTrue(wxPaid.isFinishing());
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("mm", opened.getStringExtra("msg"));

        broadcasts();
        send(SystemMessageNotificationReceiver.ACTION_MAINTAIN, "维护消息通知");
        // The state flag is written at once, before any delay.
        assertEquals(1, maintainState());
        // Only the test's own send is recorded, so the receiver broadcasts nothing immediately.
        assertEquals(Collections.singletonList(SystemMessageNotificationReceiver.ACTION_MAINTAIN), broadcasts());
        aSecondLater();
        // A second later, a BACTION_SYSTEM_MESSAGE broadcast carries the text as its title.
        assertEquals("BACTION_SYSTEM_MESSAGE", lastBroadcast().getAction());
        assertEquals("维护消息通知", lastBroadcast().getStringExtra("title"));
    }

    @Test
    public void notificationTapAndMaintenanceWithoutTheAppInFront() {
        // With no screen and a cached process, a tap must start the login first.
        hostShows(null);
        send(SystemMessageNotificationReceiver.ACTION_NOTIFY, null);
        Intent login = shadowOf(app()).getNextStartedActivity();
        assertEquals(LogInActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("NOTIFICATION_MESSAGE", false));
        // While loginShown is set, a second tap starts nothing. The static is reset right after
        // because statics outlive a test.
        SystemMessageNotificationReceiver.loginShown = true;
        send(SystemMessageNotificationReceiver.ACTION_NOTIFY, null);
        SystemMessageNotificationReceiver.loginShown = false;
        aSecondLater();
        assertNull(shadowOf(app()).getNextStartedActivity());

        // One maintenance notice arrives with no screen in front, then other text with a screen in
        // front. Neither is expected to write state 1 or send BACTION_SYSTEM_MESSAGE.
        send(SystemMessageNotificationReceiver.ACTION_MAINTAIN, "维护消息通知");
        hostShows(Robolectric.buildActivity(PaySucceedActivity.class).setup().get());
        send(SystemMessageNotificationReceiver.ACTION_MAINTAIN, "车辆入场");
        aSecondLater();
        assertEquals(0, maintainState());
        assertFalse(broadcasts().contains("BACTION_SYSTEM_MESSAGE"));
    }

    @Test
    public void notificationTapInTheBackgroundOpensTheMessagesAfterAutoLogin() {
        logInToMain();
        hostShows(null);
        // Changes the first message on the server, so the list must show freshly loaded data.
        server.getStore().messages.get(0).desc = "湘A54321 驶入芙蓉广场停车场";
        send(SystemMessageNotificationReceiver.ACTION_NOTIFY, null);
        // Built from the intent the receiver started, so it carries the notification flag that
        // makes login go on by itself.
        LogInActivity login = Robolectric.buildActivity(LogInActivity.class, shadowOf(app()).getNextStartedActivity()).setup().get();
        // After the automatic login, MainActivity goes on to MessageActivity without any tap.
        MessageActivity types = next(next(login, MainActivity.class), MessageActivity.class);
        ListView list = types.findViewById(R.id.ac_message_list);
        // Waits until the list is filled before reading a row.
        waitFor(() -> PersonalTest.rows(list) == 4);
        assertEquals("湘A54321 驶入芙蓉广场停车场", text(list.getAdapter().getView(1, null, list), R.id.state));
    }

    @Test
    public void loopAdOpensTheAdScreenUnlessItShows() {
        Intent tick = new Intent(app(), LoopADReceiver.class);
        app().sendBroadcast(tick);
        shadowOf(Looper.getMainLooper()).idle();
        // With no ad screen showing, a tick opens ADServiceActivity.
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(ADServiceActivity.class.getName(), opened.getComponent().getClassName());
        ActivityController<ADServiceActivity> ad = Robolectric.buildActivity(ADServiceActivity.class, opened).setup();
        // While that screen is resumed, a tick starts nothing.
        app().sendBroadcast(tick);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app()).getNextStartedActivity());
        // Once paused the screen no longer counts as showing, so the next tick opens it again.
        ad.pause();
        app().sendBroadcast(tick);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ADServiceActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }
}
