/*
 * Robolectric tests of the merchant coupon flow against the test server. Logging in lands on the
 * coupon tab, the plate keyboard looks a car up, park info leads to the coupon list, and using a
 * coupon changes the stock held in server.getStore(). The helpers share the main field set by
 * logIn, so every test logs in, directly or through parkInfo, before touching tabs. Taps call
 * performClick and then idle the main looper so posted work runs before the next assertion, and
 * results from the server are awaited through waitFor.
 */
package com.rennevel.lebobussiness;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.a.PlateKeyboard;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.facebook.drawee.view.SimpleDraweeView;
import com.rennevel.lebobussiness.activity.CouponPalyActivity;
import com.rennevel.lebobussiness.activity.CouponPurchaseActivity;
import com.rennevel.lebobussiness.activity.CouponRecordActivity;
import com.rennevel.lebobussiness.activity.ParkInfoActivity;
import com.rennevel.lebobussiness.activity.PaySucceedActivity;
import com.rennevel.lebobussiness.activity.SettingActivity;
import com.rennevel.sdk.datas.models.StatusInfoModel;

import org.com.cctest.view.XListView;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import standin.backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CouponTest extends ServerTest {
    private MainActivity main;

    private View tab(int id) {
        // Finds a view inside the fragment tagged CouponFragment; this needs logIn to have set
        // main and the fragment to have created its view.
        return main.getSupportFragmentManager().findFragmentByTag("CouponFragment").getView().findViewById(id);
    }

    private static PopupWindow keyboard() {
        // The most recent popup window seen by the application shadow; the tests reach the plate
        // keyboard through it, and it is null before any popup has been shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private String plate() {
        return ((TextView) tab(R.id.fg_coupon_plate)).getText().toString();
    }

    private static String slot(int id) {
        // Reads one input slot in the keyboard popup; for example, slot 0 holds the province
        // character.
        return ((TextView) keyboard().getContentView().findViewById(id)).getText().toString();
    }

    /** Taps the keys of the plate keyboard showing (a key's code is its character, or 401 + its index in R.string.province). */
    private static void press(String keys) {
        KeyboardView view = keyboard().getContentView().findViewById(R.id.keyboard_view);
        String province = RuntimeEnvironment.getApplication().getString(R.string.province);
        for (char c : keys.toCharArray()) {
            // Province characters map to 401 plus their position, so the first character of
            // R.string.province has code 401 and the third 403; every other key uses its own char
            // code, e.g. '1' is 49.
            int code = province.indexOf(c) >= 0 ? 401 + province.indexOf(c) : c;
            // Every key whose first code matches is pressed, so a key listed twice would be tapped
            // twice.
            for (Keyboard.Key k : view.getKeyboard().getKeys()) {
                if (k.codes[0] == code) {
                    // Touches the key's centre in view coordinates: padding plus key offset plus
                    // half the key size. For example, a key at x=100 with width 50 and left
                    // padding 10 gives x=135.
                    float x = view.getPaddingLeft() + k.x + k.width / 2f, y = view.getPaddingTop() + k.y + k.height / 2f;
                    long t = SystemClock.uptimeMillis();
                    view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                    // A down and an up 50 ms apart make a short tap; idling after each key lets
                    // the work the key handler posted run before the next key.
                    view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
                    shadowOf(Looper.getMainLooper()).idle();
                }
            }
        }
    }

    /** The coupon tab's car list once it shows n cars. */
    private ListView cars(int n) {
        ListView list = (ListView) tab(R.id.fg_coupon_list);
        // Waits until the list is visible and holds exactly n rows, then populateItems lays out
        // the child views so that getChildAt works.
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == n);
        shadowOf(list).populateItems();
        return list;
    }

    /** A merchant's tap, and what it posts to the main looper. */
    private static void tap(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Store.Stock stock(String id) {
        return server.getStore().stockById(id);
    }

    /** The main screen on its coupon tab; its permission request (left in the started list) is dropped. */
    private void logIn() {
        main = logInToMain();
        shadowOf(main).clearNextStartedActivities();
    }

    /** Looks the plate up from the saved prefix ("湘A" + digits) and opens the car's park info. */
    private ParkInfoActivity parkInfo(String digits) {
        logIn();
        // The keyboard popup opens by itself after login; typing before it shows would find no
        // keyboard to press.
        waitFor(() -> keyboard() != null && keyboard().isShowing());
        press(digits);
        ListView list = cars(1);
        // Clicking row 0 of the one-car list opens ParkInfoActivity for that car.
        list.performItemClick(list.getChildAt(0), 0, 0);
        return next(main, ParkInfoActivity.class);
    }

    private CouponPalyActivity coupons(ParkInfoActivity info, int n) {
        info.findViewById(R.id.ac_parkinfo_but).performClick();
        CouponPalyActivity paly = next(info, CouponPalyActivity.class);
        // The count is n + 1 because the adapter also counts the list header, which is why
        // coupon(paly, i) reads position i + 1.
        waitFor(() -> list(paly).getAdapter().getCount() == n + 1);
        return paly;
    }

    /** Ticks the car with this plate in the coupon tab's list. */
    private void tick(String vno) {
        ListView list = (ListView) tab(R.id.fg_coupon_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds fresh row views from the adapter instead of using the laid-out children, so
            // rows off screen are found too; the test relies on the check view acting on the
            // adapter's data.
            View row = list.getAdapter().getView(i, null, list);
            if (text(row, R.id.ad_car_vno).equals(vno)) {
                tap(row.findViewById(R.id.ad_car_check));
            }
        }
    }

    private static XListView list(CouponPalyActivity paly) {
        return paly.findViewById(R.id.ac_couponpaly_xlistview);
    }

    /** Row i of the coupon list (after its header), as its adapter makes it. */
    private static View coupon(CouponPalyActivity paly, int i) {
        return list(paly).getAdapter().getView(i + 1, null, list(paly));
    }

    @Test
    public void findsParkedCarByPlate() {
        logIn();
        waitFor(() -> keyboard() != null && keyboard().isShowing());
        // After login the slots already hold the saved prefix, one character per slot, and the
        // tab's plate text shows the two characters joined.
        assertEquals("湘", slot(R.id.keyboard_number_0));
        assertEquals("A", slot(R.id.keyboard_number_1));
        assertEquals("湘A", plate());

        // Five digits complete the plate 湘A12345, and the lookup finds exactly one parked car.
        press("12345");
        ListView list = cars(1);
        assertEquals("湘A12345", text(list.getChildAt(0), R.id.ad_car_vno));
        assertEquals("芙蓉广场停车场", text(list.getChildAt(0), R.id.ad_car_pname));

        // Tapping slot 6 selects the last character, so the next key replaces it and 湘A12345
        // becomes 湘A12349; no car has that plate, so the no-car view replaces the list.
        tap(keyboard().getContentView().findViewById(R.id.keyboard_number_6));
        press("9");
        assertEquals("湘A12349", plate());
        waitFor(() -> tab(R.id.fg_coupon_noCar).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tab(R.id.fg_coupon_list).getVisibility());
    }

    @Test
    public void keyboardShownAgainWithShorterPlateDropsTheRest() {
        logIn();
        waitFor(() -> keyboard() != null && keyboard().isShowing());
        List<String> heard = new ArrayList<>();
        // A separate keyboard instance is shown first with a full plate and then with a shorter
        // one; after typing 1, the last reported plate must be 湘B1, so nothing from 湘A12345
        // carries over.
        PlateKeyboard keys = new PlateKeyboard(main, false);
        keys.show(main, "湘A12345", heard::add);
        keys.dismiss();
        keys.show(main, "湘B", heard::add);
        shadowOf(Looper.getMainLooper()).idle();
        press("1");
        // trim ignores any surrounding blanks in the reported text.
        assertEquals("湘B1", heard.get(heard.size() - 1).trim());
    }

    @Test
    public void settingsPrefixAndSwitchTakeEffectOnTheTab() {
        logIn();
        waitFor(() -> keyboard() != null && keyboard().isShowing());
        PopupWindow plateKeyboard = keyboard();
        press("12345");
        cars(1);
        BottomNavigationBar bar = main.findViewById(R.id.bottom_navigation_bar);
        // Tab index 2 holds MyFragment, and leaving the coupon tab must close the plate keyboard.
        bar.selectTab(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(plateKeyboard.isShowing());
        tap(main.getSupportFragmentManager().findFragmentByTag("MyFragment").getView().findViewById(R.id.fg_my_relaSetting));
        SettingActivity settings = next(main, SettingActivity.class);
        tap(settings.findViewById(R.id.ac_setting_switch));
        // Tapping the switch flips the show flag that AppApplication saves, and the flag reads
        // back false.
        assertFalse(AppApplication.loadShowFlag(settings));
        tap(settings.findViewById(R.id.ac_setting_defaultCar));
        PopupWindow prefixKeyboard = keyboard();
        // Typing a province and a letter fills the two-character prefix, and the prefix keyboard
        // then closes by itself.
        press("粤B");
        assertFalse(prefixKeyboard.isShowing());
        tap(settings.findViewById(R.id.lebo_tittle_leftBtn));
        assertTrue(settings.isFinishing());

        bar.selectTab(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Back on tab 0, the plate resets to the new prefix 粤B and the old car list is hidden; the
        // plate keyboard is not reopened on its own, since the latest popup is still the prefix
        // one.
        assertEquals("粤B", plate());
        assertEquals(View.GONE, tab(R.id.fg_coupon_list).getVisibility());
        assertSame(prefixKeyboard, keyboard());
        // Tapping the plate field opens a new keyboard whose first two slots hold the new prefix.
        tap(tab(R.id.fg_coupon_plate));
        assertTrue(keyboard() != prefixKeyboard && keyboard().isShowing());
        assertEquals("粤", slot(R.id.keyboard_number_0));
        assertEquals("B", slot(R.id.keyboard_number_1));
    }

    @Test
    public void showsParkInfoAndHandsTheCarOn() {
        ParkInfoActivity info = parkInfo("12345");
        // cars.get(0) is the stored car for 湘A12345, and its time supplies the entry date on
        // screen.
        Store.Car car = server.getStore().cars.get(0);
        assertEquals("湘A12345", text(info, R.id.ac_parkinfo_carName));
        assertEquals("芙蓉广场停车场", text(info, R.id.ac_parkinfo_pName));
        // The fee is waited for instead of asserted straight away, so it may arrive after the
        // other fields are filled.
        waitFor(() -> text(info, R.id.ac_parkinfo_money).equals("10.00元"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(car.time)),
                text(info, R.id.ac_parkinfo_date));
        // The duration is shown zero-padded as hours and minutes; for example, 1 hour 35 minutes
        // reads 01小时35分.
        assertEquals("01小时35分", text(info, R.id.ac_parkinfo_time));
        SimpleDraweeView picture = info.findViewById(R.id.ac_parkinfo_draweeView);
        // The message argument prints the controller, so a failed match shows the image URL that
        // was actually loaded.
        assertTrue(picture.getController().toString(), picture.getController().toString().contains("/pic/car/a1.png"));

        info.findViewById(R.id.ac_parkinfo_but).performClick();
        Intent started = shadowOf(info).getNextStartedActivity();
        assertEquals(CouponPalyActivity.class.getName(), started.getComponent().getClassName());
        // The button passes the chosen cars as a serializable list under "data"; a one-car lookup
        // passes a single entry with the car's id a1.
        List<StatusInfoModel> data = (List<StatusInfoModel>) started.getSerializableExtra("data");
        assertEquals(1, data.size());
        assertEquals("a1", data.get(0).id);
    }

    @Test
    public void usesChosenCouponOnCar() {
        ParkInfoActivity info = parkInfo("12345");
        CouponPalyActivity paly = coupons(info, 5);
        // Row 0 is a 5-yuan coupon with 30 in stock, row 2 is a 2-hour coupon, and row 4, the day
        // coupon, asks for a day count before it can be used.
        assertEquals("¥5", text(coupon(paly, 0), R.id.ad_statistics_moneyOrTime));
        assertEquals("30", text(coupon(paly, 0), R.id.ad_statistics_size));
        assertEquals("2h", text(coupon(paly, 2), R.id.ad_statistics_moneyOrTime));
        assertEquals("点击设置天数", text(coupon(paly, 4), R.id.ad_statistics_moneyOrTime));
        // Confirming with no coupon chosen only shows a toast.
        paly.findViewById(R.id.ac_couponpaly_but).performClick();
        waitForToast("请选择您需要优惠的类型！");

        tap(coupon(paly, 0).findViewById(R.id.ad_statistics_main));
        paly.findViewById(R.id.ac_couponpaly_but).performClick();
        PaySucceedActivity done = next(paly, PaySucceedActivity.class);
        assertEquals("优惠成功", text(done, R.id.pay_tv));
        // Using row 0 takes one coupon from stock s101 (30 to 29), closes both the coupon screen
        // and the park-info screen, and empties the coupon tab's car list.
        assertEquals(29, stock("s101").amount);
        assertTrue(paly.isFinishing());
        assertTrue(info.isFinishing());
        assertEquals(0, ((ListView) tab(R.id.fg_coupon_list)).getAdapter().getCount());

        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(1);
        // Tab 1 holds StatisticsFragment, whose spinner title bar has a right button that opens
        // the usage records.
        shadowOf(Looper.getMainLooper()).idle();
        main.getSupportFragmentManager().findFragmentByTag("StatisticsFragment").getView()
                .findViewById(R.id.lebo_spinner_btnRight).performClick();
        CouponRecordActivity records = next(main, CouponRecordActivity.class);
        XListView list = records.findViewById(R.id.ac_couponpurRc_listView);
        // A count above 1 means at least one record past the header; row 1, the first record, must
        // be the use just made.
        waitFor(() -> list.getAdapter().getCount() > 1);
        View first = list.getAdapter().getView(1, null, list);
        assertEquals("湘A12345", text(first, R.id.ad_couponRc_carName));
        assertEquals("5元优惠券", text(first, R.id.ad_couponRc_nmber));
        assertEquals("芙蓉广场停车场", text(first, R.id.ad_couponRc_pName));
    }

    @Test
    public void usedUpCouponOffersPurchaseForThePark() {
        ParkInfoActivity info = parkInfo("12345");
        CouponPalyActivity paly = coupons(info, 5);
        // Row 1 has 0 in stock, so choosing it and confirming offers a purchase instead of using a
        // coupon.
        assertEquals("0", text(coupon(paly, 1), R.id.ad_statistics_size));
        tap(coupon(paly, 1).findViewById(R.id.ad_statistics_main));
        tap(paly.findViewById(R.id.ac_couponpaly_but));
        AlertDialog[] offer = new AlertDialog[1];
        // Scans every dialog shown so far and keeps the last one that is a showing AlertDialog, so
        // dialogs already dismissed are skipped.
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                offer[0] = d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : offer[0];
            }
            return offer[0] != null;
        });
        assertEquals("优惠劵不足，是否购买？", text(offer[0].getWindow().getDecorView(), android.R.id.message));
        // Nothing was used: the stock stays at 0 and both screens stay open.
        assertEquals(0, stock("s102").amount);
        assertTrue(!paly.isFinishing() && !info.isFinishing());

        // Accepting opens the purchase screen for the same park, with the park's name as the bar
        // title and its id p1 in the intent.
        tap(offer[0].getButton(DialogInterface.BUTTON_POSITIVE));
        CouponPurchaseActivity buy = next(paly, CouponPurchaseActivity.class);
        assertEquals("芙蓉广场停车场", text(buy, R.id.lebo_spinner_tvTitle));
        assertEquals("p1", buy.getIntent().getStringExtra("id"));
    }

    @Test
    public void servesSeveralCarsInOneBatch() {
        List<String> sent = new ArrayList<>();
        // A java.util.logging handler that collects every message logged under
        // okhttp3.OkHttpClient, so the requests sent can be counted afterwards.
        Handler log = new Handler() {
            public void publish(LogRecord r) {
                sent.add(r.getMessage());
            }
            public void flush() {
            }
            public void close() {
            }
        };
        // The handler is removed in finally, so it does not carry over into later tests even when
        // an assertion fails.
        Logger.getLogger("okhttp3.OkHttpClient").addHandler(log);
        try {
            logIn();
            tap(tab(R.id.fg_coupon_search));
            // The search button lists five parked cars without any plate being typed.
            cars(5);
            tick("湘A12345");
            tick("湘A88888");
            tap(tab(R.id.fg_coupon_but));
            ParkInfoActivity info = next(main, ParkInfoActivity.class);
            // For two cars the list offers four coupon kinds, and none of them is a by-day coupon.
            CouponPalyActivity paly = coupons(info, 4);
            for (int i = 0; i < 4; i++) {
                assertFalse(text(coupon(paly, i), R.id.ad_statistics_toUsed).contains("按天"));
            }
            tap(coupon(paly, 0).findViewById(R.id.ad_statistics_main));
            tap(paly.findViewById(R.id.ac_couponpaly_but));
            assertEquals("优惠成功", text(next(paly, PaySucceedActivity.class), R.id.pay_tv));
        } finally {
            Logger.getLogger("okhttp3.OkHttpClient").removeHandler(log);
        }
        int batches = 0;
        for (String line : sent) {
            // Counts logged lines that start a PUT to batchUseShopPrivs; both cars must go in one
            // request.
            batches += line.startsWith("--> PUT") && line.contains("batchUseShopPrivs") ? 1 : 0;
        }
        assertEquals(1, batches);
        // One coupon is used per car, so s101 drops from 30 to 28 and the tab's list shrinks from
        // 5 cars to 3.
        assertEquals(28, stock("s101").amount);
        assertEquals(3, cars(3).getAdapter().getCount());
        List<Store.Use> uses = server.getStore().uses;
        // The last two recorded uses belong to the two ticked cars, in the order they were ticked.
        assertEquals("湘A12345湘A88888", uses.get(uses.size() - 2).vno + uses.get(uses.size() - 1).vno);
    }

    @Test
    public void batchWithCarGoneClosesWithoutSuccessScreen() {
        logIn();
        tap(tab(R.id.fg_coupon_search));
        cars(5);
        // Confirming with no car ticked, and then with cars from different parks, only shows
        // toasts.
        tap(tab(R.id.fg_coupon_but));
        waitForToast("请选择车辆");
        tick("湘A12345");
        tick("湘A12399");
        tap(tab(R.id.fg_coupon_but));
        waitForToast("请选择同一停车场的车辆");
        // Ticking 湘A12399 again unticks it, leaving 湘A12345 and 湘A88888.
        tick("湘A12399");
        tick("湘A88888");
        tap(tab(R.id.fg_coupon_but));
        ParkInfoActivity info = next(main, ParkInfoActivity.class);
        CouponPalyActivity paly = coupons(info, 4);
        // The store is locked while one of the two cars is removed, so the server sees the change
        // either wholly before or wholly after its own access.
        synchronized (server.getStore()) {
            server.getStore().cars.removeIf(c -> c.vno.equals("湘A88888"));
        }
        tap(coupon(paly, 0).findViewById(R.id.ad_statistics_main));
        tap(paly.findViewById(R.id.ac_couponpaly_but));
        // With one car gone, both screens still close, but no success screen opens; one coupon is
        // still spent on 湘A12345 (30 to 29), and the list drops to four cars without it.
        waitFor(paly::isFinishing);
        assertTrue(info.isFinishing());
        assertNull(shadowOf(paly).getNextStartedActivity());
        assertEquals(29, stock("s101").amount);
        ListView list = cars(4);
        for (int i = 0; i < 4; i++) {
            assertNotEquals("湘A12345", text(list.getAdapter().getView(i, null, list), R.id.ad_car_vno));
        }
    }

    /** Opens the day entry's amount dialog and types the count; the field takes digits only. */
    private static void setDays(CouponPalyActivity paly, String count) {
        tap(coupon(paly, 4).findViewById(R.id.ad_statistics_moneyOrTime));
        // The dialog opened by tapping the amount text is the latest one shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText edit = dialog.findViewById(R.id.editChangeUserName);
        edit.setText("");
        // Keys are sent as real key events so the field's input filtering applies; for "-" nothing
        // gets in, leaving the field empty.
        for (KeyEvent e : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(count.toCharArray())) {
            edit.dispatchKeyEvent(e);
        }
        assertEquals(count.replace("-", ""), edit.getText().toString());
        tap(dialog.findViewById(R.id.btnSend));
    }

    @Test
    public void givesDayDiscount() {
        ParkInfoActivity info = parkInfo("12345");
        CouponPalyActivity paly = coupons(info, 5);
        // An empty day count is refused with a toast, and the day stock s104 stays at 10.
        setDays(paly, "-");
        tap(coupon(paly, 4).findViewById(R.id.ad_statistics_main));
        tap(paly.findViewById(R.id.ac_couponpaly_but));
        waitForToast("请设置正确的天数后优免");
        assertEquals(10, stock("s104").amount);

        // With 2 days the row shows 2天, one s104 coupon is used (10 to 9), and the stored car gets
        // 2 days off.
        setDays(paly, "2");
        assertEquals("2天", text(coupon(paly, 4), R.id.ad_statistics_moneyOrTime));
        tap(paly.findViewById(R.id.ac_couponpaly_but));
        assertEquals("优惠成功", text(next(paly, PaySucceedActivity.class), R.id.pay_tv));
        assertEquals(9, stock("s104").amount);
        assertEquals(2, server.getStore().cars.get(0).daysOff);
        assertTrue(info.isFinishing());
    }

    @Test
    public void pullingCouponListReloadsIt() {
        CouponPalyActivity paly = coupons(parkInfo("12345"), 5);
        // Row 0 is chosen before the reload, and then its stock is changed on the server.
        tap(coupon(paly, 0).findViewById(R.id.ad_statistics_main));
        synchronized (server.getStore()) {
            stock("s101").amount = 12;
        }
        XListView list = list(paly);
        long t = SystemClock.uptimeMillis();
        // A drag from y=50 down to y=400 pulls the list past its top, which starts the reload.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 100, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 400, 0));
        // The reload brings 6 rows (the header plus five coupons) with the new stock of 12, and it
        // clears the earlier choice, so confirming asks for a type again.
        waitFor(() -> list.getAdapter().getCount() == 6 && text(coupon(paly, 0), R.id.ad_statistics_size).equals("12"));
        tap(paly.findViewById(R.id.ac_couponpaly_but));
        waitForToast("请选择您需要优惠的类型！");
    }
}
