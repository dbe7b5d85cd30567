package com.rennevel.lebobussiness;

import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.facebook.drawee.view.SimpleDraweeView;
import com.rennevel.lebobussiness.activity.CouponPalyActivity;
import com.rennevel.lebobussiness.activity.CouponRecordActivity;
import com.rennevel.lebobussiness.activity.ParkInfoActivity;
import com.rennevel.lebobussiness.activity.PaySucceedActivity;
import com.rennevel.sdk.datas.models.StatusInfoModel;

import org.com.cctest.view.XListView;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import standin.backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CouponTest extends ServerTest {
    private MainActivity main;

    private View tab(int id) {
        return main.getSupportFragmentManager().findFragmentByTag("CouponFragment").getView().findViewById(id);
    }

    private static PopupWindow keyboard() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String slot(int id) {
        return ((TextView) keyboard().getContentView().findViewById(id)).getText().toString();
    }

    /** Taps the keys of the plate keyboard showing (a key's code is its character, or 401 + its index in R.string.province). */
    private static void press(String keys) {
        KeyboardView view = keyboard().getContentView().findViewById(R.id.keyboard_view);
        String province = RuntimeEnvironment.getApplication().getString(R.string.province);
        for (char c : keys.toCharArray()) {
            int code = province.indexOf(c) >= 0 ? 401 + province.indexOf(c) : c;
            for (Keyboard.Key k : view.getKeyboard().getKeys()) {
                if (k.codes[0] == code) {
                    float x = view.getPaddingLeft() + k.x + k.width / 2f, y = view.getPaddingTop() + k.y + k.height / 2f;
                    long t = SystemClock.uptimeMillis();
                    view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                    view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
                    shadowOf(Looper.getMainLooper()).idle();
                }
            }
        }
    }

    /** The coupon tab's car list once it shows n cars. */
    private ListView cars(int n) {
        ListView list = (ListView) tab(R.id.fg_coupon_list);
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == n);
        shadowOf(list).populateItems();
        return list;
    }

    private static String row(ListView list, int i, int id) {
        return ((TextView) list.getChildAt(i).findViewById(id)).getText().toString();
    }

    /** A merchant's tap, and what it posts to the main looper. */
    private static void tap(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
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
        waitFor(() -> keyboard() != null && keyboard().isShowing());
        press(digits);
        ListView list = cars(1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        return next(main, ParkInfoActivity.class);
    }

    private CouponPalyActivity coupons(ParkInfoActivity info, int n) {
        info.findViewById(R.id.ac_parkinfo_but).performClick();
        CouponPalyActivity paly = next(info, CouponPalyActivity.class);
        waitFor(() -> list(paly).getAdapter().getCount() == n + 1);
        return paly;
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
        assertEquals("湘", slot(R.id.keyboard_number_0));
        assertEquals("A", slot(R.id.keyboard_number_1));
        assertEquals("湘A", ((TextView) tab(R.id.fg_coupon_plate)).getText().toString());

        press("12345");
        ListView list = cars(1);
        assertEquals("湘A12345", row(list, 0, R.id.ad_car_vno));
        assertEquals("芙蓉广场停车场", row(list, 0, R.id.ad_car_pname));

        keyboard().getContentView().findViewById(R.id.keyboard_number_6).performClick();
        press("9");
        assertEquals("湘A12349", ((TextView) tab(R.id.fg_coupon_plate)).getText().toString());
        waitFor(() -> tab(R.id.fg_coupon_noCar).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tab(R.id.fg_coupon_list).getVisibility());
    }

    @Test
    public void showsParkInfoAndHandsTheCarOn() throws Exception {
        ParkInfoActivity info = parkInfo("12345");
        Store.Car car = server.getStore().cars.get(0);
        assertEquals("湘A12345", text(info.getWindow().getDecorView(), R.id.ac_parkinfo_carName));
        assertEquals("芙蓉广场停车场", text(info.getWindow().getDecorView(), R.id.ac_parkinfo_pName));
        waitFor(() -> text(info.getWindow().getDecorView(), R.id.ac_parkinfo_money).equals("10.00元"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(car.time)),
                text(info.getWindow().getDecorView(), R.id.ac_parkinfo_date));
        assertEquals("01小时35分", text(info.getWindow().getDecorView(), R.id.ac_parkinfo_time));
        SimpleDraweeView picture = info.findViewById(R.id.ac_parkinfo_draweeView);
        assertTrue(picture.getController().toString(), picture.getController().toString().contains("/pic/car/a1.png"));

        info.findViewById(R.id.ac_parkinfo_but).performClick();
        Intent started = shadowOf(info).getNextStartedActivity();
        assertEquals(CouponPalyActivity.class.getName(), started.getComponent().getClassName());
        List<StatusInfoModel> data = (List<StatusInfoModel>) started.getSerializableExtra("data");
        assertEquals(1, data.size());
        assertEquals("a1", data.get(0).id);
    }

    @Test
    public void usesChosenCouponOnCar() {
        ParkInfoActivity info = parkInfo("12345");
        CouponPalyActivity paly = coupons(info, 5);
        assertEquals("¥5", text(coupon(paly, 0), R.id.ad_statistics_moneyOrTime));
        assertEquals("30", text(coupon(paly, 0), R.id.ad_statistics_size));
        assertEquals("2h", text(coupon(paly, 2), R.id.ad_statistics_moneyOrTime));
        assertEquals("点击设置天数", text(coupon(paly, 4), R.id.ad_statistics_moneyOrTime));
        paly.findViewById(R.id.ac_couponpaly_but).performClick();
        waitForToast("请选择您需要优惠的类型！");

        tap(coupon(paly, 0).findViewById(R.id.ad_statistics_main));
        paly.findViewById(R.id.ac_couponpaly_but).performClick();
        PaySucceedActivity done = next(paly, PaySucceedActivity.class);
        assertEquals("优惠成功", text(done.getWindow().getDecorView(), R.id.pay_tv));
        assertEquals(29, stock("s101").amount);
        assertTrue(paly.isFinishing());
        assertTrue(info.isFinishing());
        assertEquals(0, ((ListView) tab(R.id.fg_coupon_list)).getAdapter().getCount());

        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        main.getSupportFragmentManager().findFragmentByTag("StatisticsFragment").getView()
                .findViewById(R.id.lebo_spinner_btnRight).performClick();
        CouponRecordActivity records = next(main, CouponRecordActivity.class);
        XListView list = records.findViewById(R.id.ac_couponpurRc_listView);
        waitFor(() -> list.getAdapter().getCount() > 1);
        View first = list.getAdapter().getView(1, null, list);
        assertEquals("湘A12345", text(first, R.id.ad_couponRc_carName));
        assertEquals("5元优惠券", text(first, R.id.ad_couponRc_nmber));
        assertEquals("芙蓉广场停车场", text(first, R.id.ad_couponRc_pName));
    }
}
