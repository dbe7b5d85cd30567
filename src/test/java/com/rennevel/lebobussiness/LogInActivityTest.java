/*
 * Tests the login screen against the server that ServerTest runs: the Application's start-up work,
 * the version answer that sets the API base, the maintenance redirect, good and bad logins, expiry
 * dialogs and automatic login on a later start. The static helpers alert, message, main and
 * loggedOut are also called from other test classes. The overridden maintenanceMessage uses the
 * running test's name, so only maintenance tests get a maintenance text.
 */
package com.rennevel.lebobussiness;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.rennevel.lebobussiness.activity.LogInActivity;
import com.rennevel.lebobussiness.activity.MaintainMessageActivity;
import com.rennevel.lebobussiness.activity.RenewActivity;
import com.rennevel.lebobussiness.receivers.SystemMessageNotificationReceiver;
import com.rennevel.sdk.clients.base.BaseClient;

import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start of the app and its login screen: version check, maintenance, login, expiry, auto-login. */
public class LogInActivityTest extends ServerTest {
    /**
     * The maintenanceOpensItsMessage test expects the maintenance screen to show exactly this
     * text.
     */
    static final String REPAIR = "系统升级维护中，预计22:00恢复";

    @Rule
    public TestName name = new TestName();

    @Override
    protected String maintenanceMessage() {
        // Only maintenanceOpensItsMessage has this prefix; every other test here gets null.
        return name.getMethodName().startsWith("maintenance") ? REPAIR : null;
    }

    /** The next alert the screen shows after before (its progress dialog is not one). */
    static AlertDialog alert(Dialog before) {
        // A one-element array, because the lambda below cannot assign a local variable.
        AlertDialog[] shown = new AlertDialog[1];
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Every shown dialog is scanned and the last matching one wins. Passing the
                // previous alert as before lets a test find the next alert while the old one stays
                // in the shown list.
                shown[0] = d instanceof AlertDialog && d != before && d.isShowing() ? (AlertDialog) d : shown[0];
            }
            return shown[0] != null;
        });
        return shown[0];
    }

    static String message(Dialog dialog) {
        // android.R.id.message is the TextView that holds an AlertDialog's setMessage text.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** MainActivity opened from the screen, with the permission request it starts taken off the queue. */
    static MainActivity main(Activity from) {
        MainActivity main = next(from, MainActivity.class);
        while (shadowOf(main).getNextStartedActivity() != null) ;
        return main;
    }

    /** What logging out leaves: no auto-login. */
    static void loggedOut() {
        // commit() writes at once, so the next LogInActivity that is built reads false and waits
        // for typed credentials.
        RuntimeEnvironment.getApplication().getSharedPreferences("log_state", Context.MODE_PRIVATE).edit()
                .putBoolean("is_auto_login", false).commit();
    }

    @Test
    public void startRegistersItsReceiverAndTheVersionAnswerSetsTheBase() {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, AppApplication.appContext.getApplicationContext()); // set near the end of this start's onCreate
        assertTrue(Fresco.hasBeenInitialized());
        // Each of the three actions must reach a SystemMessageNotificationReceiver registered on
        // the Application; get(0) throws if no receiver matches.
        for (String action : new String[]{SystemMessageNotificationReceiver.ACTION_ENFORCE_QUIT,
                SystemMessageNotificationReceiver.ACTION_NOTIFY, SystemMessageNotificationReceiver.ACTION_MAINTAIN}) {
            assertTrue(shadowOf(app).getReceiversForIntent(new Intent(action)).get(0) instanceof SystemMessageNotificationReceiver);
        }
        // These are static paths on AppApplication; start-up must have created every one as a
        // directory.
        for (String dir : new String[]{AppApplication.CACHE_DIR, AppApplication.DATABASE_DIR, AppApplication.FILE_DIR,
                AppApplication.MUSIC_DIR, AppApplication.PICTURE_DIR, AppApplication.TEMP_DIR}) {
            assertTrue(dir, new File(dir).isDirectory());
        }

        // an address nothing answers on, left from an earlier start: this start's answer replaces it
        AppApplication.setApiSvr("http://127.0.0.1:1");
        // The default client is rebuilt from the unreachable address. The base URL check below can
        // then pass only if the screen's version answer replaced that address.
        BaseClient.relodClient(app);
        LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
        String apiSvr = "http://127.0.0.1:" + server.getPort();
        // The version answer arrives in the background, so the test polls until it has written the
        // server's address.
        waitFor(() -> apiSvr.equals(AppApplication.getApiSvr()));
        // The client's base is the API server address followed by /api/lbrest/.
        assertEquals(apiSvr + "/api/lbrest/", BaseClient.getDefaultClient(app).baseUrl().toString());
        // The address is also saved under doMain_Name/apiSvr, where a later start can read it.
        assertEquals(apiSvr, app.getSharedPreferences("doMain_Name", Context.MODE_PRIVATE).getString("apiSvr", null));
        ((EditText) login.findViewById(R.id.editLoginUserName)).setText("shop01");
        ((EditText) login.findViewById(R.id.editLoginPassword)).setText("123456");
        login.findViewById(R.id.btnLogin).performClick();
        // Logging in through the new base shows that the client really talks to the server it
        // names.
        main(login);
    }

    @Test
    public void maintenanceOpensItsMessage() {
        LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
        // No click is needed here. The start-up answer reports maintenance, and the login screen
        // opens MaintainMessageActivity and finishes itself.
        MaintainMessageActivity maintain = next(login, MaintainMessageActivity.class);
        // The maintenance text is shown in the view whose id is companyLogo.
        assertEquals(REPAIR, ((TextView) maintain.findViewById(R.id.companyLogo)).getText().toString());
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndTheRightOneOpensMain() {
        LogInActivity login = logIn("shop01", "654321");
        // The server's refusal text is shown as a toast; nothing is started and the screen stays
        // open for another try.
        waitForToast("用户名或密码错误");
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());

        ((EditText) login.findViewById(R.id.editLoginPassword)).setText("123456");
        login.findViewById(R.id.btnLogin).performClick();
        main(login);
        assertTrue(login.isFinishing());
        // The shop name comes from the successful login answer and is kept on AppApplication.
        assertEquals("乐泊便利店", AppApplication.getShopName());
    }

    @Test
    public void aLoginAnswerWithoutItsTokenFailsAndOpensNothing() throws Exception {
        // Clearing the address makes the wait below track this screen's own version answer before
        // the server is swapped.
        AppApplication.setApiSvr(null);
        LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
        waitFor(() -> AppApplication.getApiSvr() != null);
        server.stop(); // a server that answers the login without the token-param and token-data headers
        // The replacement binds the same port, so the client's base still reaches it. It answers
        // every path with retcode 0 and one shop record, but without token headers.
        HttpServer bare = HttpServer.create(new InetSocketAddress("127.0.0.1", 8091), 0);
        bare.createContext("/", x -> {
            byte[] body = "{\"result\":{\"retcode\":0,\"data\":[{\"id\":\"1\",\"uname\":\"shop01\",\"pwd\":\"123456\"}]}}".getBytes();
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        bare.start();
        try {
            ((EditText) login.findViewById(R.id.editLoginUserName)).setText("shop01");
            ((EditText) login.findViewById(R.id.editLoginPassword)).setText("123456");
            login.findViewById(R.id.btnLogin).performClick();
            // Without the tokens the login counts as failed: the indent_gain_fail toast shows and
            // no screen opens.
            waitForToast(login.getString(R.string.indent_gain_fail));
            assertNull(shadowOf(login).getNextStartedActivity());
        } finally {
            // Stopped in finally, so the port is released even when an assertion fails.
            bare.stop(0);
        }
    }

    @Test
    public void nearExpiryShowsTheDaysLeftAndExpiredOffersRenewal() {
        LogInActivity login = logIn("shop02", "123456");
        AlertDialog dialog = alert(null);
        // shop02's expiry lies three days ahead in the server's data, so the message counts 3
        // days; confirming it still opens MainActivity.
        assertEquals("您的账号将在3天后到期，请及时续费。", message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        main(login);

        // Without this, the next LogInActivity would log in by itself as the previous account
        // instead of taking the typed one.
        loggedOut();
        login = logIn("shop03", "123456");
        dialog = alert(dialog);
        assertEquals(login.getString(R.string.employ_message), message(dialog));
        // For the expired shop03 the positive button reads 取消 and still continues to MainActivity.
        // The negative button, 续费, opens RenewActivity instead.
        Button cancel = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("取消", cancel.getText().toString());
        cancel.performClick();
        main(login);

        loggedOut();
        login = logIn("shop03", "123456");
        dialog = alert(dialog);
        Button renew = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("续费", renew.getText().toString());
        renew.performClick();
        // ISRENEW set to true tells RenewActivity that this is a renewal.
        assertTrue(next(login, RenewActivity.class).getIntent().getBooleanExtra("ISRENEW", false));
    }

    @Test
    public void theNextStartLogsInByItselfUnlessTheServerRefuses() {
        main(logIn("shop01", "123456"));
        // The first login left auto-login on, so a new login screen logs in without a click and
        // fills in the saved user name.
        LogInActivity again = Robolectric.buildActivity(LogInActivity.class).setup().get();
        main(again);
        assertEquals("shop01", ((EditText) again.findViewById(R.id.editLoginUserName)).getText().toString());

        server.getStore().shop("shop01").pwd = "654321"; // changed elsewhere since
        LogInActivity third = Robolectric.buildActivity(LogInActivity.class).setup().get();
        // The saved password no longer matches, so the automatic attempt gets the refusal toast
        // and the screen stays open.
        waitForToast("用户名或密码错误");
        assertNull(shadowOf(third).getNextStartedActivity());
        assertFalse(third.isFinishing());
    }
}
