/*
 * Starts services, the connectivity receiver and the WX entry activity directly under Robolectric,
 * without a BackendServer. They are judged by their log lines, recorded broadcasts and started
 * activities. logs() collects one tag's messages, so assertions compare exact lists of lines.
 * advance() moves the main looper's clock so delayed work runs at once; the ten-second connection
 * poll and the twenty-minute version recheck are driven this way. The version tests change the
 * installed versionName through Robolectric's package manager between checks.
 */
package com.rennevel.lebobussiness;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;

import com.rennevel.lebobussiness.activity.LogInActivity;
import com.rennevel.lebobussiness.services.AutoDownloadApkService;
import com.rennevel.lebobussiness.services.NetStatusService;
import com.rennevel.lebobussiness.wxapi.WXEntryActivity;
import com.rennevel.sdk.others.LogTool;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.rennevel.lebobussiness.ServerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Services, the network receiver and WeChat's entry, started by the host. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Lines ending in "started!" are dropped, so the expected lists hold only the lines
            // under test.
            if (!item.msg.endsWith("started!")) {
                messages.add(item.msg);
            }
        }
        return messages;
    }

    static void advance(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    static NetworkInfo network(int type, boolean connected) {
        // A NetworkInfo of the given type, always available, with connected state and flag set
        // together from one boolean; subtype is 0.
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected);
    }

    @Test
    public void netStatusServicePollsTheConnectionEveryTenSeconds() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Starting the command is expected to begin polling on its own thread, found below.
        ServiceController<NetStatusService> service = Robolectric.buildService(NetStatusService.class).create().startCommand(0, 1);
        Looper poller = null;
        // Picks the Looper of the thread named NetStatusThread; the polls run there, not on the
        // main looper.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            poller = "NetStatusThread".equals(looper.getThread().getName()) ? looper : poller;
        }
        // The first poll sees Robolectric's default active network as connected.
        shadowOf(poller).idle();
        assertEquals(Arrays.asList("bConnectable = true"), logs("NetStatusService"));
        // From here on, the active network is a disconnected WiFi one.
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, false));
        // After 9 seconds the next poll is not yet due, so only the first line exists.
        advance(Duration.ofSeconds(9));
        shadowOf(poller).idle();
        assertEquals(1, logs("NetStatusService").size());
        // At 10 and 20 seconds two polls run, each logging false. The poller is idled after each
        // advance so the due poll executes.
        advance(Duration.ofSeconds(1));
        shadowOf(poller).idle();
        advance(Duration.ofSeconds(10));
        shadowOf(poller).idle();
        assertEquals(Arrays.asList("bConnectable = true", "bConnectable = false", "bConnectable = false"), logs("NetStatusService"));
        service.destroy();
    }

    @Test
    public void networkChangeIsRead() {
        // Debug logging must be on for the receiver's lines to reach ShadowLog.
        LogTool.init(true, LogTool.EnumLogFilter.DEBUG);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // Expected lines: WiFi connected logs "2", WiFi down with mobile up logs "1", and both
        // down logs nothing. So three broadcasts give two lines.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, true));
        app().sendBroadcast(change);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, false));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, true));
        app().sendBroadcast(change);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, false));
        app().sendBroadcast(change);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("2", "1"), logs("NetworkBroadcast"));
    }

    @Test
    public void networkChangeIsReadWithoutMobileRadio() {
        LogTool.init(true, LogTool.EnumLogFilter.DEBUG);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, true));
        // A null mobile entry, as on a device with no mobile network; the receiver must still read
        // WiFi.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("2"), logs("NetworkBroadcast"));
    }

    static boolean updateDialogAsked() {
        // Scans every broadcast since the test began. Nothing clears the list here, so once true
        // it stays true.
        for (Intent i : shadowOf(app()).getBroadcastIntents()) {
            if ("ACTION_UPDATE_DIALOG".equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void autoDownloadServiceChecksTheVersionOnStart() {
        // Starting the service runs the version check right away.
        Robolectric.buildService(AutoDownloadApkService.class, new Intent()).create().startCommand(0, 1);
        waitFor(ServiceTest::updateDialogAsked);
        // The last broadcast is taken as the dialog request the wait just found.
        Intent dialog = shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1);
        assertEquals("1.0.0", dialog.getStringExtra("version"));
        // The default of true shows isForce was sent as false, not left out.
        assertEquals(false, dialog.getBooleanExtra("isForce", true));
        // no download address is known: answering the dialog opens nothing
        app().sendBroadcast(new Intent("ACTION_UPDATE_BACK"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void autoDownloadServiceChecksAgainWhileTheVersionIsCurrent() {
        // Verbose logging is needed for the version comparison line.
        LogTool.init(true, LogTool.EnumLogFilter.VERBOSE);
        // Installed equals offered, so the check only logs.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "1.0.0";
        Robolectric.buildService(AutoDownloadApkService.class, new Intent()).create().startCommand(0, 1);
        waitFor(() -> logs("AutoDownloadApkService").contains("versionCodeCurrent = 1.0.0 versionCodeOnline = 1.0.0"));
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "1.0.1";
        // The recheck is due at 20 minutes, so nothing new happens at 19.
        advance(Duration.ofMinutes(19));
        assertTrue(!updateDialogAsked());
        advance(Duration.ofMinutes(1)); // a newer installed version is not offered the older one
        waitFor(() -> logs("AutoDownloadApkService").contains("versionCodeCurrent = 1.0.1 versionCodeOnline = 1.0.0"));
        assertTrue(!updateDialogAsked());
        // With "1.0" installed, the offered "1.0.0" is expected to count as newer, so the next
        // recheck asks for the dialog.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "1.0";
        advance(Duration.ofMinutes(20));
        waitFor(ServiceTest::updateDialogAsked);
    }

    static WXEntryActivity fromWeChat(BaseReq req) {
        Bundle extras = new Bundle();
        // The request writes its fields into the bundle, which becomes the starting intent's
        // extras.
        req.toBundle(extras);
        return Robolectric.buildActivity(WXEntryActivity.class, new Intent(app(), WXEntryActivity.class).putExtras(extras)).setup().get();
    }

    @Test
    public void weChatEntryHandlesWeChatsRequests() {
        // A GetMessage request sends the user to LogInActivity and closes the entry.
        WXEntryActivity entry = fromWeChat(new GetMessageFromWX.Req());
        assertEquals(LogInActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        assertTrue(entry.isFinishing());

        ShowMessageFromWX.Req show = new ShowMessageFromWX.Req();
        // The (String) null cast picks the two-String constructor; the first string is expected
        // back as a toast.
        show.message = new WXMediaMessage(new WXAppExtendObject("优惠券已领取", (String) null));
        entry = fromWeChat(show);
        assertEquals("优惠券已领取", ShadowToast.getTextOfLatestToast());
        // Each request finishes the entry screen.
        assertTrue(entry.isFinishing());
    }
}
