package com.rennevel.lebobussiness;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.rennevel.lebobussiness.activity.CouponPalyActivity;
import com.rennevel.lebobussiness.activity.CouponPurchaseActivity;
import com.rennevel.lebobussiness.activity.CouponPurchaseRecordActivity;
import com.rennevel.lebobussiness.activity.ParkInfoActivity;
import com.rennevel.lebobussiness.componets.PayPopupWindow;
import com.rennevel.lebobussiness.wxapi.WXPayEntryActivity;
import com.rennevel.sdk.datas.models.StatusInfoModel;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.com.cctest.view.XListView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import de.greenrobot.event.EventBus;

import java.time.LocalDate;
import java.time.ZoneId;

import standin.backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PurchaseTest extends ServerTest {

    /** The purchase screen as a merchant opens it: the statistics tab's buy button. */
    static CouponPurchaseActivity openPurchase() {
        MainActivity main = logInToMain();
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(1);
        waitFor(() -> main.findViewById(R.id.fa_statistics_buyRoll).isShown());
        main.findViewById(R.id.fa_statistics_buyRoll).performClick();
        CouponPurchaseActivity buy = next(main, CouponPurchaseActivity.class);
        waitFor(() -> list(buy).getChildCount() > 0);
        return buy;
    }

    static ListView list(CouponPurchaseActivity buy) {
        return buy.findViewById(R.id.ac_couponpur_list);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static View row(CouponPurchaseActivity buy, int i) {
        return child(list(buy), i);
    }

    /** The list's i-th child view, after a layout pass that brings the rows up to date. */
    static View child(ListView list, int i) {
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.getChildAt(i);
    }

    @Test
    public void choosesCoupons() {
        CouponPurchaseActivity buy = openPurchase();
        ListView list = list(buy);
        // p1 has four coupons and the day entry, which is left out
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("5元优惠券", text(row(buy, 0), R.id.ad_couponpur_stateSize));
        assertEquals("¥ 4.5", text(row(buy, 0), R.id.ad_couponpur_buyMoney));

        row(buy, 0).findViewById(R.id.ad_couponpur_ImgBtCencl).performClick();
        waitForToast("不能再小了哦");
        row(buy, 0).findViewById(R.id.ad_couponpur_buySize).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editChangeUserName)).setText("999");
        dialog.findViewById(R.id.btnSend).performClick();
        waitFor(() -> text(row(buy, 0), R.id.ad_couponpur_buySize).equals("999"));
        row(buy, 0).findViewById(R.id.ad_couponpur_ImgBtAdd).performClick();
        waitForToast("已经达到最大了哦");
        row(buy, 1).findViewById(R.id.ad_couponpur_ImgBtAdd).performClick();
        row(buy, 1).findViewById(R.id.ad_couponpur_ImgBtAdd).performClick();
        waitFor(() -> text(row(buy, 1), R.id.ad_couponpur_buySize).equals("2"));
        TextView money = buy.findViewById(R.id.ac_couponpur_money);
        assertEquals("0.00元", money.getText().toString());

        CheckBox all = buy.findViewById(R.id.ac_couponpur_checkBox);
        all.performClick();
        waitFor(() -> ((CheckBox) row(buy, 3).findViewById(R.id.ad_couponpur_checkBox)).isChecked());
        assertEquals("4513.50元", money.getText().toString());
        row(buy, 0).findViewById(R.id.ad_couponpur_checkBox).performClick();
        waitFor(() -> !all.isChecked());
        assertEquals("18.00元", money.getText().toString());
        row(buy, 0).findViewById(R.id.ad_couponpur_checkBox).performClick();
        waitFor(all::isChecked);

        ((Spinner) buy.findViewById(R.id.lebo_spinner_spinner)).setSelection(1);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertFalse(all.isChecked());
        assertEquals("0.00元", money.getText().toString());
        assertFalse(((CheckBox) row(buy, 0).findViewById(R.id.ad_couponpur_checkBox)).isChecked());
        assertEquals("5元优惠券", text(row(buy, 0), R.id.ad_couponpur_stateSize));
        assertEquals("1小时优惠券", text(row(buy, 1), R.id.ad_couponpur_stateSize));
    }

    /** Taps the pay button and returns the pay window it opened, or null. */
    static PopupWindow payWindow(View payButton) {
        payButton.performClick();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return window instanceof PayPopupWindow && window.isShowing() ? window : null;
    }

    @Test
    public void paysForCoupons() {
        CouponPurchaseActivity buy = openPurchase();
        View payButton = buy.findViewById(R.id.ac_couponpur_buyPay);
        assertNull(payWindow(payButton));
        waitForToast("您还未选择需要购买的优惠劵");
        row(buy, 0).findViewById(R.id.ad_couponpur_checkBox).performClick();
        assertNull(payWindow(payButton));
        waitForToast("请选择购买优惠券的数量");

        row(buy, 0).findViewById(R.id.ad_couponpur_ImgBtAdd).performClick();
        row(buy, 0).findViewById(R.id.ad_couponpur_ImgBtAdd).performClick();
        waitFor(() -> text(buy.findViewById(R.id.main), R.id.ac_couponpur_money).equals("9.00元"));
        PopupWindow window = payWindow(payButton);
        View pay = window.getContentView();
        assertTrue(window.isShowing());
        assertEquals("¥ 9.0", text(pay, R.id.popu_pay_money));
        assertTrue(((CheckBox) pay.findViewById(R.id.check_weixin)).isChecked());
        assertFalse(((CheckBox) pay.findViewById(R.id.check_alin)).isChecked());
        pay.findViewById(R.id.but).performClick();
        waitForToast("请安装微信后使用");
        Store.Order order = server.getStore().orders.get(0);
        assertEquals("coupon", order.kind);
        assertEquals("p1", order.pid);
        assertEquals(9.0, order.fee, 0);
        assertEquals(1, order.items.size());
        assertFalse(order.paid);

        pay = payWindow(payButton).getContentView();
        pay.findViewById(R.id.paySelectrl2).performClick();
        assertFalse(((CheckBox) pay.findViewById(R.id.check_weixin)).isChecked());
        pay.findViewById(R.id.but).performClick();
        waitForToast("请安装支付宝后使用");
        assertEquals(2, server.getStore().orders.size());
        assertFalse(server.getStore().orders.get(1).paid);
        assertEquals(30, server.getStore().stockById("s101").amount);
    }

    @Test
    public void buysForTheParkOfACarShortOfCoupons() {
        MainActivity main = logInToMain();
        shadowOf(main).clearNextStartedActivities(); // its permission request
        View tab = main.getSupportFragmentManager().findFragmentByTag("CouponFragment").getView();
        tab.findViewById(R.id.fg_coupon_search).performClick();
        ListView cars = tab.findViewById(R.id.fg_coupon_list);
        waitFor(() -> cars.getAdapter().getCount() > 0);
        int car = 0;
        while (!((StatusInfoModel) cars.getAdapter().getItem(car)).vno.equals("湘A12399")) {
            car++;
        }
        cars.performItemClick(null, car, 0);
        ParkInfoActivity info = next(main, ParkInfoActivity.class);
        info.findViewById(R.id.ac_parkinfo_but).performClick();
        CouponPalyActivity paly = next(info, CouponPalyActivity.class);
        XListView coupons = paly.findViewById(R.id.ac_couponpaly_xlistview);
        waitFor(() -> coupons.getAdapter().getCount() == 4);
        // 1小时优惠券 at p2 has none left: the stand-in answers 300003 and the app offers to buy
        coupons.getAdapter().getView(2, null, coupons).findViewById(R.id.ad_statistics_main).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        paly.findViewById(R.id.ac_couponpaly_but).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CouponPurchaseActivity buy = next(paly, CouponPurchaseActivity.class);
        waitFor(() -> list(buy).getChildCount() == 2);
        assertEquals("五一大道停车场", text(buy.findViewById(R.id.main), R.id.lebo_spinner_tvTitle));
        assertEquals("1小时优惠券", text(row(buy, 1), R.id.ad_couponpur_stateSize));
        row(buy, 1).findViewById(R.id.ad_couponpur_checkBox).performClick();
        row(buy, 1).findViewById(R.id.ad_couponpur_ImgBtAdd).performClick();
        waitFor(() -> text(buy.findViewById(R.id.main), R.id.ac_couponpur_money).equals("4.00元"));
        payWindow(buy.findViewById(R.id.ac_couponpur_buyPay)).getContentView().findViewById(R.id.but).performClick();
        waitForToast("请安装微信后使用");
        assertEquals("p2", server.getStore().orders.get(0).pid);
        assertEquals(0, server.getStore().stockById("s106").amount);
    }

    /** Picks a date in the date picker the screen has just opened. */
    static void pickDate(LocalDate day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static LinearLayout items(XListView list, int i) {
        return child(list, i + 1).findViewById(R.id.ad_couponpurRc_item);
    }

    @Test
    public void listsPurchaseRecords() {
        CouponPurchaseActivity buy = openPurchase();
        buy.findViewById(R.id.lebo_spinner_btnRight).performClick();
        CouponPurchaseRecordActivity records = next(buy, CouponPurchaseRecordActivity.class);
        XListView list = records.findViewById(R.id.ac_couponpurRc_listView);
        TextView start = records.findViewById(R.id.ac_couponpurRc_startTime);
        TextView end = records.findViewById(R.id.ac_couponpurRc_endTime);
        LocalDate today = LocalDate.now();
        assertEquals(today.plusDays(1).minusMonths(1).toString(), start.getText().toString());
        assertEquals(today.toString(), end.getText().toString());
        // 23 purchases last month: a page of 20 with a footer to load the rest
        waitFor(() -> list.getCount() == 22);
        assertEquals(1, list.getFooterViewsCount());
        View row = list.getChildAt(2);
        assertEquals("芙蓉广场停车场", text(row, R.id.stopCar));
        assertEquals("239.00元", text(row, R.id.money));
        assertEquals(3, items(list, 1).getChildCount());
        assertEquals("5元优惠券", text(items(list, 1).getChildAt(0), R.id.tvName));
        assertEquals("× 20", text(items(list, 1).getChildAt(0), R.id.tvSize));
        list.getChildAt(2).findViewById(R.id.ad_couponpurRc_rela).performClick();
        waitFor(() -> items(list, 1).getChildCount() == 4);
        list.getChildAt(2).findViewById(R.id.ad_couponpurRc_rela).performClick();
        waitFor(() -> items(list, 1).getChildCount() == 3);

        list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
        waitFor(() -> list.getCount() == 24);
        assertEquals(0, list.getFooterViewsCount());

        records.findViewById(R.id.ac_couponpurRc_relastartTime).performClick();
        pickDate(today.plusDays(1));
        waitForToast("开始不能大于结束时间");
        records.findViewById(R.id.ac_renewRc_relaendTime).performClick();
        pickDate(today.minusMonths(2));
        waitForToast("开始不能大于结束时间");
        assertEquals(today.toString(), end.getText().toString());

        records.findViewById(R.id.ac_couponpurRc_relastartTime).performClick();
        pickDate(today.minusDays(2));
        long from = today.minusDays(2).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        long shown = server.getStore().purchases.stream().filter(p -> p.shopid.equals("1") && p.time >= from).count();
        waitFor(() -> list.getCount() == shown + 1);
        assertEquals(today.minusDays(2).toString(), start.getText().toString());
    }

    @Test
    public void weChatAnswerWithoutKeys() {
        Bundle answer = new Bundle();
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.toBundle(answer);
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class).putExtras(answer)).setup().get();
        waitForToast("调起支付失败");
        assertFalse(entry.isFinishing());
        EventBus.getDefault().post(new WXPayEntryActivity.PaySuccessEvent());
        waitFor(entry::isFinishing);
    }
}
