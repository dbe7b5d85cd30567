/*
 * Base for tests that run the app against a BackendServer, started fresh before each test and
 * stopped after it. Every action the app schedules on Rx's io threads is counted until it
 * finishes, so settle() can wait until nothing is in flight. waitFor() polls a condition while
 * idling the main looper, where answers are delivered. next(), logIn() and logInToMain() move from
 * screen to screen by building each started intent into a resumed activity.
 */
package com.rennevel.lebobussiness;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rennevel.lebobussiness.activity.LogInActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Scheduler;
import rx.Subscription;
import rx.functions.Action0;
import rx.plugins.RxJavaHooks;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh backend stand-in on the port config.properties names, and drives
 * the app's screens as a merchant does: requests run on Rx's io threads and answer on the main
 * looper, so waits idle that looper until the screen shows the result.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected BackendServer server;
    /** Work on Rx's io threads (the app's requests) that has not yet handed its answer on. */
    private static final AtomicInteger requests = new AtomicInteger();

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start(8091, maintenanceMessage());
        // Wraps whatever io scheduler Rx supplies; the hook stays until reset() in stopServer.
        RxJavaHooks.setOnIOScheduler(io -> new Scheduler() {
            @Override
            public Worker createWorker() {
                Worker worker = io.createWorker();
                return new Worker() {
                    @Override
                    public Subscription schedule(Action0 action) {
                        // Routes zero-delay scheduling through the counting overload, so both
                        // paths are counted.
                        return schedule(action, 0, TimeUnit.MILLISECONDS);
                    }

                    @Override
                    public Subscription schedule(Action0 action, long delay, TimeUnit unit) {
                        // Counted before the action is handed on, so settle() cannot see zero
                        // between scheduling and running.
                        requests.incrementAndGet();
                        return worker.schedule(() -> {
                            try {
                                action.call();
                            } finally {
                                requests.decrementAndGet();
                            }
                        }, delay, unit);
                    }

                    @Override
                    public void unsubscribe() {
                        worker.unsubscribe();
                    }

                    @Override
                    public boolean isUnsubscribed() {
                        return worker.isUnsubscribed();
                    }
                };
            }
        });
    }

    @After
    public void stopServer() {
        // Removes the hook so later tests start with Rx's own io scheduler.
        RxJavaHooks.reset();
        server.stop();
    }

    /** Waits until every request the app has sent is answered and the answer has reached its screen. */
    public static void settle() {
        waitFor(() -> requests.get() == 0);
    }

    /** The stand-in answers the version request with this maintenance message; null for none. */
    protected String maintenanceMessage() {
        return null;
    }

    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            // A condition already true returns after just the final idle.
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting");
                }
                // Runs answers posted to the main looper, then sleeps so the io threads can
                // progress.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // One last idle runs any work posted by the answer that met the condition.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the activity to start another screen and returns that one, created and resumed. */
    public static <T extends Activity> T next(final Activity from, Class<T> type) {
        // A one-element array lets the lambda hand the intent out.
        final Intent[] started = new Intent[1];
        // intents without a component (MainActivity's permission request) are skipped
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null && started[0].getComponent() != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        // setup() creates, starts and resumes the activity from that intent.
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    public static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The login screen after its version check, with name and password typed in and sent. */
    public static LogInActivity logIn(String name, String password) {
        AppApplication.setApiSvr(null); // statics outlive a test: wait for this start's own answer
        LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
        // The version answer sets ApiSvr, so typing and sending wait until it arrives.
        waitFor(() -> AppApplication.getApiSvr() != null);
        ((EditText) login.findViewById(R.id.editLoginUserName)).setText(name);
        ((EditText) login.findViewById(R.id.editLoginPassword)).setText(password);
        // Sends the login; callers wait for whatever screen follows.
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    /** Logs in as a shop in good standing and returns the main screen it opens. */
    public static MainActivity logInToMain() {
        return next(logIn("shop01", "123456"), MainActivity.class);
    }
}
