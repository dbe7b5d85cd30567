/*
 * Drives the logged-in app under Robolectric against the backend server on port 8091 and checks
 * four things: a session the server has forgotten, the same shop logging in from another device,
 * leaving the main screen, and rebuilding it after process death. mainOnPersonalTab waits until
 * every request from the screen's start has finished. A test that then restarts the server or logs
 * in elsewhere therefore affects only the requests it triggers itself.
 */
package com.rennevel.lebobussiness;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.rennevel.lebobussiness.activity.LogInActivity;
import com.rennevel.lebobussiness.activity.MessageActivity;
import com.rennevel.lebobussiness.util.DensityUtil;
import com.rennevel.sdk.LEBOSmartPark;
import com.rennevel.sdk.clients.base.BaseClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import de.greenrobot.event.EventBus;
import okhttp3.OkHttpClient;
import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The session once logged in: re-login, forced logout, the main screen, and recreation. */
public class SessionTest extends ServerTest {

    /** The main screen on its personal tab, with the requests of its start answered. */
    private static MainActivity mainOnPersonalTab() {
        MainActivity main = LogInActivityTest.main(logIn("shop01", "123456"));
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(2);
        waitFor(() -> main.findViewById(R.id.fg_my_tvCount).getVisibility() == View.VISIBLE);
        OkHttpClient http = (OkHttpClient) BaseClient.getDefaultClient(main).callFactory();
        // The app's requests go through this OkHttp client, so no running calls means nothing from
        // the start is still in flight; a late call could otherwise meet the restarted server or
        // the other device's login and give a toast or logout the tests do not expect.
        waitFor(() -> http.dispatcher().runningCallsCount() == 0);
        return main;
    }

    private static MessageActivity openMessages(MainActivity main) {
        main.findViewById(R.id.fg_my_relaMessage).performClick();
        return next(main, MessageActivity.class);
    }

    @Test
    public void aLapsedSessionLogsInAgainAndRepeatsTheRequest() throws Exception {
        MainActivity main = mainOnPersonalTab();
        String token = LEBOSmartPark.getTokenId(main);
        server.stop(); // the restarted server knows no session
        // Same port, so the app still reaches the server, but its token is unknown there.
        server = BackendServer.start(8091, null);

        MessageActivity messages = openMessages(main);
        ListView list = messages.findViewById(R.id.ac_message_list);
        // The list holds one row more than the server's message types, so with 3 types it reaches
        // 4; a count above 1 means the types have arrived.
        waitFor(() -> list.getAdapter().getCount() > 1);
        assertEquals(server.getStore().messageTypes.size(), list.getAdapter().getCount() - 1);
        // A new token shows the app logged in again by itself, and the null toast shows it did so
        // silently.
        assertNotEquals(token, LEBOSmartPark.getTokenId(main));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void aLoginOnAnotherDeviceForcesThisOneOut() throws Exception {
        MainActivity main = mainOnPersonalTab();
        // Logs the same shop in over plain HTTP with another device id, as a second phone would,
        // without going through the app.
        HttpURLConnection other = (HttpURLConnection) new URL("http://127.0.0.1:8091/api/lbrest/unvld/shop/login").openConnection();
        other.setDoOutput(true);
        other.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        other.getOutputStream().write("uname=shop01&pwd=123456&deviceid=another".getBytes(StandardCharsets.UTF_8));
        assertEquals(200, other.getResponseCode());

        MessageActivity messages = openMessages(main);
        LogInActivity login = next(messages, LogInActivity.class);
        assertEquals("您的帐号已在另一台设备登录，您已被强制下线！", LogInActivityTest.message(LogInActivityTest.alert(null)));
        SharedPreferences state = main.getSharedPreferences("log_state", Context.MODE_PRIVATE);
        // Auto-login is switched off and the stored password emptied to "", so the login screen
        // cannot sign straight back in.
        assertFalse(state.getBoolean("is_auto_login", true));
        assertEquals("", state.getString("auto_login_pwd", null));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // its version check is answered
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void backTwiceOrExitEventClosesMainAndThePushAliasIsSet() {
        MainActivity main = LogInActivityTest.main(logIn("shop01", "123456"));
        SharedPreferences push = main.getSharedPreferences("jpush", Context.MODE_PRIVATE);
        // The alias arrives through the push callback after login, so the test waits for it.
        waitFor(() -> push.getString("alias", null) != null);
        // Shop01's alias is its shop id "1", and its only tag is the MAC address with colons
        // dropped, e.g. "AA:BB" becomes "AABB".
        assertEquals("1", push.getString("alias", null));
        assertEquals(Collections.singleton(DensityUtil.getMacAddress(main).replace(":", "")), push.getStringSet("tags", null));

        // The first press only warns with a toast; the second, straight after, finishes the
        // screen.
        main.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());

        // A fresh main screen built without any login still finishes when an ExitEvent is posted
        // on the default EventBus.
        MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
        EventBus.getDefault().post(new MainActivity.ExitEvent());
        assertTrue(other.isFinishing());
    }

    /**
     * Thirteen session values in a fixed order, so two snapshots are equal only if every value
     * matches.
     */
    private static List<Object> session() {
        return Arrays.asList(AppApplication.getShopId(), AppApplication.getUserPhone(), AppApplication.getPassword(),
                AppApplication.getLogoUrl(), AppApplication.getUserName(), AppApplication.getIsExpdate(),
                AppApplication.getJpushFlag(), AppApplication.getUserType(), AppApplication.getShopName(),
                AppApplication.getIsGroupShop(), AppApplication.getApiSvr(), AppApplication.getDiffDay(),
                AppApplication.getExpdate());
    }

    @Test
    public void aScreenRecreatedInANewProcessGetsTheSessionBack() {
        MainActivity main = LogInActivityTest.main(logIn("shop01", "123456"));
        List<Object> before = session();
        Bundle saved = new Bundle();
        // Saves state as Android does before it may kill the process; the bundle is all that
        // survives the reset below.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(main, saved);
        // the process is gone, and with it the session kept in AppApplication
        AppApplication.setShopId(null);
        AppApplication.setUserPhone(null);
        AppApplication.setPassword(null);
        AppApplication.setLogoUrl(null);
        AppApplication.setUserName(null);
        AppApplication.setIsExpdate(0);
        AppApplication.setJpushFlag(0);
        AppApplication.setUserType(0);
        AppApplication.setShopName(null);
        AppApplication.setIsGroupShop(0);
        AppApplication.setApiSvr(null);
        AppApplication.setDiffDay(0);
        AppApplication.setExpdate(null);

        // Recreates the screen from the old intent and the bundle, with the full lifecycle as
        // after process death.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, main.getIntent()).create(saved).start()
                .restoreInstanceState(saved).postCreate(saved).resume().visible().get();
        // Every cleared value must come back from the bundle; one that is not saved stays null or
        // 0 and breaks the equality.
        assertEquals(before, session());
        ((BottomNavigationBar) again.findViewById(R.id.bottom_navigation_bar)).selectTab(2);
        assertEquals("乐泊便利店", ((TextView) again.findViewById(R.id.fg_my_tvName)).getText().toString());
        TextView count = again.findViewById(R.id.fg_my_tvCount);
        waitFor(() -> count.getVisibility() == View.VISIBLE);
        // The count matches the server's unread messages for shop "1", so the restored session
        // still makes accepted requests.
        assertEquals(String.valueOf(server.getStore().messages.stream().filter(m -> "1".equals(m.shopid) && !m.read).count()),
                count.getText().toString());
    }
}
