/*
 * Robolectric tests drive the merchant app's coupon purchase flow against a BackendServer started
 * by ServerTest: choosing quantities and rows, totals, the pay window, reaching the purchase
 * screen from a car short of coupons, the purchase record list, and the WeChat pay answer screen.
 * The static helpers wrap the view work the tests repeat: clicking by id, reading check boxes,
 * forcing a list layout so its rows can be read, opening the pay window and answering the date
 * picker. openPurchase is the shared entry point, and each test then checks what the app shows
 * against the backend's Store.
 */
package com.rennevel.lebobussiness;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.rennevel.lebobussiness.activity.*;
import com.rennevel.lebobussiness.componets.PayPopupWindow;
import com.rennevel.lebobussiness.wxapi.WXPayEntryActivity;
import com.rennevel.sdk.datas.models.StatusInfoModel;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.com.cctest.view.XListView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import de.greenrobot.event.EventBus;

import java.time.*;

import standin.backend.BackendServer;
import standin.backend.Store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Relies on ServerTest for the server field and for logInToMain, next, settle, text, waitFor and
 * waitForToast; server is reassigned in listsPurchaseRecords.
 */
public class PurchaseTest extends ServerTest {

    static void tap(View v, int id) {
        v.findViewById(id).performClick();
    }

    static boolean ticked(View v, int id) {
        return ((CheckBox) v.findViewById(id)).isChecked();
    }

    /** The list's i-th child view, after a layout pass that brings the rows up to date. */
    static View child(ListView list, int i) {
        // Exact specs at the list's current width and height keep its size unchanged, so the pass
        // only rebuilds the children from the adapter; getChildAt then returns null for an index
        // not laid out, which the callers wait on.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.getChildAt(i);
    }

    static View row(CouponPurchaseActivity buy, int i) {
        return child(buy.findViewById(R.id.ac_couponpur_list), i);
    }

    /** The pay window the pay button opens, or null. */
    static PopupWindow payWindow(View payButton) {
        payButton.performClick();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return window instanceof PayPopupWindow && window.isShowing() ? window : null;
    }

    static void pickDate(LocalDate day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from zero while LocalDate counts from one, so the month
        // is lowered by one before confirming with the positive button.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The purchase screen as a merchant opens it: the statistics tab's buy button. */
    static CouponPurchaseActivity openPurchase() {
        // The buy button sits on tab index 1 of the bottom bar, and the wait lets the tab's
        // fragment show the button before it is clicked.
        MainActivity main = logInToMain();
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(1);
        waitFor(() -> main.findViewById(R.id.fa_statistics_buyRoll).isShown());
        tap(main, R.id.fa_statistics_buyRoll);
        CouponPurchaseActivity buy = next(main, CouponPurchaseActivity.class);
        // both loads, the screen's own and its park spinner's first choice, have answered
        settle();
        // Row 0 exists only after the loaded coupons have gone through a layout pass, which row
        // forces on each try.
        waitFor(() -> row(buy, 0) != null);
        return buy;
    }

    static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    @Test
    public void choosesCoupons() {
        CouponPurchaseActivity buy = openPurchase();
        ListView list = buy.findViewById(R.id.ac_couponpur_list);
        // p1 has four coupons and the day entry, which is left out
        assertEquals(4, list.getAdapter().getCount());
        // The price shown for row 0 is the unit price; the later totals are multiples of it.
        assertEquals("¥ 4.5", text(row(buy, 0), R.id.ad_couponpur_buyMoney));

        // Quantities start at zero, so the minus button raises the lower-limit toast instead of
        // changing the row.
        tap(row(buy, 0), R.id.ad_couponpur_ImgBtCencl);
        waitForToast("不能再小了哦");
        tap(row(buy, 0), R.id.ad_couponpur_buySize);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editChangeUserName)).setText("999");
        // Sending 999 through the size dialog and then getting the upper-limit toast on plus shows
        // 999 is the cap.
        tap(dialog.getWindow().getDecorView(), R.id.btnSend);
        waitFor(() -> text(row(buy, 0), R.id.ad_couponpur_buySize).equals("999"));
        tap(row(buy, 0), R.id.ad_couponpur_ImgBtAdd);
        waitForToast("已经达到最大了哦");
        tap(row(buy, 1), R.id.ad_couponpur_ImgBtAdd);
        tap(row(buy, 1), R.id.ad_couponpur_ImgBtAdd);
        waitFor(() -> text(row(buy, 1), R.id.ad_couponpur_buySize).equals("2"));
        // Quantities alone add nothing to the total; only ticked rows count, and none is ticked
        // yet.
        assertEquals("0.00元", text(buy, R.id.ac_couponpur_money));

        CheckBox all = buy.findViewById(R.id.ac_couponpur_checkBox);
        all.performClick();
        waitFor(() -> ticked(row(buy, 3), R.id.ad_couponpur_checkBox));
        // Ticking all gives 999 × 4.5 = 4495.50 from row 0 plus 18.00 from the other rows, which
        // is what remains once row 0 is unticked on the next lines.
        assertEquals("4513.50元", text(buy, R.id.ac_couponpur_money));
        tap(row(buy, 0), R.id.ad_couponpur_checkBox);
        waitFor(() -> !all.isChecked());
        assertEquals("18.00元", text(buy, R.id.ac_couponpur_money));
        tap(row(buy, 0), R.id.ad_couponpur_checkBox);
        // Ticking the last unticked row turns the select-all box back on by itself.
        waitFor(all::isChecked);

        ((Spinner) buy.findViewById(R.id.lebo_spinner_spinner)).setSelection(1);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertFalse(all.isChecked());
        assertEquals("0.00元", text(buy, R.id.ac_couponpur_money));
        assertFalse(ticked(row(buy, 0), R.id.ad_couponpur_checkBox));
        assertEquals("1小时优惠券", text(row(buy, 1), R.id.ad_couponpur_stateSize));
    }

    @Test
    public void paysForCoupons() {
        CouponPurchaseActivity buy = openPurchase();
        View payButton = buy.findViewById(R.id.ac_couponpur_buyPay);
        // With nothing ticked the pay button opens no window and only raises a toast; the next try
        // has a row ticked but a quantity of zero.
        assertNull(payWindow(payButton));
        waitForToast("您还未选择需要购买的优惠劵");
        tap(row(buy, 0), R.id.ad_couponpur_checkBox);
        assertNull(payWindow(payButton));
        waitForToast("请选择购买优惠券的数量");

        tap(row(buy, 0), R.id.ad_couponpur_ImgBtAdd);
        tap(row(buy, 0), R.id.ad_couponpur_ImgBtAdd);
        // Two taps on plus make 2 × 4.5 = 9.00 for the ticked row.
        waitFor(() -> text(buy, R.id.ac_couponpur_money).equals("9.00元"));
        View pay = payWindow(payButton).getContentView();
        assertEquals("¥ 9.0", text(pay, R.id.popu_pay_money));
        assertTrue(ticked(pay, R.id.check_weixin));
        assertFalse(ticked(pay, R.id.check_alin));
        tap(pay, R.id.but);
        waitForToast("请安装微信后使用");
        Store.Order order = server.getStore().orders.get(0);
        // The order for park p1, one item at 9.0, is stored before payment is started and stays
        // unpaid when the pay app is missing.
        assertEquals("coupon p1 9.0 1 false", order.kind + " " + order.pid + " " + order.fee + " " + order.items.size() + " " + order.paid);

        pay = payWindow(payButton).getContentView();
        // Choosing the second pay method unticks the default one and creates a second order, which
        // also stays unpaid.
        tap(pay, R.id.paySelectrl2);
        tap(pay, R.id.but);
        waitForToast("请安装支付宝后使用");
        assertFalse(server.getStore().orders.get(1).paid);
        // Unpaid orders leave stock s101 at 30.
        assertEquals(30, server.getStore().stockById("s101").amount);
    }

    @Test
    public void buysForTheParkOfACarShortOfCoupons() {
        MainActivity main = logInToMain();
        View tab = main.getSupportFragmentManager().findFragmentByTag("CouponFragment").getView();
        tap(tab, R.id.fg_coupon_search);
        ListView cars = tab.findViewById(R.id.fg_coupon_list);
        waitFor(() -> cars.getAdapter().getCount() > 0);
        int car = 0;
        while (!((StatusInfoModel) cars.getAdapter().getItem(car)).vno.equals("湘A12399")) car++;
        cars.performItemClick(null, car, 0);
        ParkInfoActivity info = next(main, ParkInfoActivity.class);
        tap(info, R.id.ac_parkinfo_but);
        CouponPalyActivity paly = next(info, CouponPalyActivity.class);
        XListView coupons = paly.findViewById(R.id.ac_couponpaly_xlistview);
        waitFor(() -> coupons.getAdapter().getCount() == 4);
        // 1小时优惠券 at p2 has none left: the stand-in answers 300003 and the app offers to buy
        tap(coupons.getAdapter().getView(2, null, coupons), R.id.ad_statistics_main);
        shadowOf(Looper.getMainLooper()).idle();
        tap(paly, R.id.ac_couponpaly_but);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CouponPurchaseActivity buy = next(paly, CouponPurchaseActivity.class);
        waitFor(() -> row(buy, 1) != null);
        // The purchase screen opens on the park of the chosen car, and its second row is the
        // coupon that ran out.
        assertEquals("五一大道停车场", text(buy, R.id.lebo_spinner_tvTitle));
        assertEquals("1小时优惠券", text(row(buy, 1), R.id.ad_couponpur_stateSize));
        tap(row(buy, 1), R.id.ad_couponpur_checkBox);
        tap(row(buy, 1), R.id.ad_couponpur_ImgBtAdd);
        waitFor(() -> text(buy, R.id.ac_couponpur_money).equals("4.00元"));
        tap(payWindow(buy.findViewById(R.id.ac_couponpur_buyPay)).getContentView(), R.id.but);
        waitForToast("请安装微信后使用");
        assertEquals("p2", server.getStore().orders.get(0).pid);
        // Stock s106 is still at zero, and the order is for p2, the car's park.
        assertEquals(0, server.getStore().stockById("s106").amount);
    }

    static LinearLayout items(XListView list, int i) {
        // Child 0 of the XListView is its header, so record i sits at child i + 1.
        return child(list, i + 1).findViewById(R.id.ad_couponpurRc_item);
    }

    @Test
    public void listsPurchaseRecords() throws Exception {
        CouponPurchaseActivity buy = openPurchase();
        tap(buy, R.id.lebo_spinner_btnRight);
        CouponPurchaseRecordActivity records = next(buy, CouponPurchaseRecordActivity.class);
        XListView list = records.findViewById(R.id.ac_couponpurRc_listView);
        LocalDate today = LocalDate.now();
        // The default range runs from one month back plus a day up to today.
        assertEquals(today.plusDays(1).minusMonths(1).toString(), text(records, R.id.ac_couponpurRc_startTime));
        assertEquals(today.toString(), text(records, R.id.ac_couponpurRc_endTime));
        // 23 purchases last month: a page of 20 with a footer to load the rest
        waitFor(() -> list.getCount() == 22);
        assertEquals(1, list.getFooterViewsCount());
        assertEquals("芙蓉广场停车场", text(child(list, 2), R.id.stopCar));
        assertEquals("239.00元", text(child(list, 2), R.id.money));
        assertEquals(3, items(list, 1).getChildCount());
        assertEquals("× 20", text(items(list, 1).getChildAt(0), R.id.tvSize));
        // Tapping the record's row toggles it between three item lines and four, and a second tap
        // folds it back.
        tap(child(list, 2), R.id.ad_couponpurRc_rela);
        waitFor(() -> items(list, 1).getChildCount() == 4);
        tap(child(list, 2), R.id.ad_couponpurRc_rela);
        waitFor(() -> items(list, 1).getChildCount() == 3);

        settle();
        server.stop(); // a failed next page keeps the rows, and the footer asks for it again
        // The last position is the footer; a new view for it is built and clicked to ask for the
        // next page.
        list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
        waitForToast("获取失败，请检查网络后重试");
        assertEquals(View.VISIBLE, list.getVisibility());
        // The new server is stored in the field, so the later store reads use this instance.
        server = BackendServer.start(8091, null);
        list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
        // The last three purchases join the 20 rows and the header, and the footer goes once no
        // more pages remain.
        waitFor(() -> list.getCount() == 24);
        assertEquals(0, list.getFooterViewsCount());

        tap(records, R.id.ac_couponpurRc_relastartTime);
        // A start after today's end date is refused with a toast and no reload.
        pickDate(today.plusDays(1));
        waitForToast("开始不能大于结束时间");

        // Called only for its layout pass; the returned view is unused.
        child(list, 0);
        tap(records, R.id.ac_couponpurRc_relastartTime);
        synchronized (server.getStore()) { // the new range is on its way while the list scrolls on
            pickDate(today.minusDays(2));
            shadowOf(Looper.getMainLooper()).idle();
            long t = SystemClock.uptimeMillis();
            // The drag from y 300 up to y 20 scrolls the list toward its later rows while the
            // store's monitor is held.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 200, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 100, 20, 0));
        }
        // The start of the picked day is taken in the system zone, the same zone the count below
        // compares purchase times against.
        long from = today.minusDays(2).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        long count = server.getStore().purchases.stream().filter(p -> p.shopid.equals("1") && p.time >= from).count();
        // The list ends with exactly shop 1's purchases from that day on plus the header, so rows
        // from the older range must not remain.
        waitFor(() -> list.getCount() == count + 1);
    }

    @Test
    public void weChatAnswerWithoutKeys() {
        Bundle answer = new Bundle();
        // A PayResp left at its defaults is written into the extras the entry activity is launched
        // with.
        new PayResp().toBundle(answer);
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class).putExtras(answer)).setup().get();
        waitForToast("调起支付失败");
        // A failed answer keeps the screen open; only a PaySuccessEvent posted on the default
        // EventBus finishes it.
        assertFalse(entry.isFinishing());
        EventBus.getDefault().post(new WXPayEntryActivity.PaySuccessEvent());
        waitFor(entry::isFinishing);
    }
}
