package com.rennevel.lebobussiness;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.rennevel.lebobussiness.activity.LogInActivity;
import com.rennevel.lebobussiness.activity.PaySucceedActivity;
import com.rennevel.lebobussiness.activity.RenewActivity;
import com.rennevel.lebobussiness.activity.RenewRcDetailsActivity;
import com.rennevel.lebobussiness.activity.RenewRecordActivity;

import org.com.cctest.view.XListView;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import de.greenrobot.event.EventBus;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.backend.Store;

import static com.rennevel.lebobussiness.PurchaseTest.child;
import static com.rennevel.lebobussiness.PurchaseTest.payWindow;
import static com.rennevel.lebobussiness.PurchaseTest.pickDate;
import static com.rennevel.lebobussiness.PurchaseTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RenewTest extends ServerTest {
    /** Screens left registered on the process-wide EventBus would get later tests' events. */
    private final List<Object> opened = new ArrayList<>();

    @After
    public void unregister() {
        for (Object screen : opened) {
            if (EventBus.getDefault().isRegistered(screen)) {
                EventBus.getDefault().unregister(screen);
            }
        }
    }

    RenewActivity loaded(RenewActivity renew) {
        opened.add(renew);
        waitFor(() -> list(renew).getChildCount() > 0);
        return renew;
    }

    static ListView list(RenewActivity renew) {
        return renew.findViewById(R.id.ac_renew_listview);
    }

    /** The renew screen from the personal tab of a shop in good standing. */
    RenewActivity openRenew() {
        MainActivity main = logInToMain();
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(2);
        waitFor(() -> main.findViewById(R.id.fg_my_relaRenew).isShown());
        main.findViewById(R.id.fg_my_relaRenew).performClick();
        return loaded(next(main, RenewActivity.class));
    }

    @Test
    public void renewsShops() {
        RenewActivity renew = openRenew();
        ListView list = list(renew);
        TextView money = renew.findViewById(R.id.ac_renew_money);
        CheckBox all = renew.findViewById(R.id.ac_couponpur_checkBox);
        Store store = server.getStore();
        LocalDate expiry = store.shop("1").expiry;
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("乐泊便利店", text(child(list, 0), R.id.ad_renew_name));
        assertEquals("180天", text(child(list, 0), R.id.ad_renew_validDay));
        assertEquals("30.0元", text(child(list, 0), R.id.ad_renew_unitPrice));
        assertEquals(expiry.plusMonths(6).toString(), text(child(list, 0), R.id.ad_renew_time));
        assertEquals("湘味小厨", text(child(list, 1), R.id.ad_renew_name));
        assertEquals("3天", text(child(list, 1), R.id.ad_renew_validDay));

        renew.findViewById(R.id.ac_renew_affirm).performClick();
        waitForToast("请选择商家账户后支付");

        renew.findViewById(R.id.ac_renew_renewTime).performClick();
        View months = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        months.findViewById(R.id.popu_renew_ImgBtCencl).performClick();
        waitForToast("最小续费时长为6个月");
        months.findViewById(R.id.popu_renew_ImgBtAdd).performClick();
        months.findViewById(R.id.popu_renew_ImgBtAdd).performClick();
        assertEquals("8", text(months, R.id.popu_renew_buySize));
        months.findViewById(R.id.popu_renew_tvOk).performClick();
        waitFor(() -> text(child(list, 0), R.id.ad_renew_money).equals("240.0元"));
        assertEquals(expiry.plusMonths(8).toString(), text(child(list, 0), R.id.ad_renew_time));

        child(list, 0).performClick();
        waitFor(() -> money.getText().toString().equals("240.0元"));
        assertFalse(all.isChecked());
        child(list, 1).performClick();
        waitFor(() -> money.getText().toString().equals("400.0元"));
        assertTrue(all.isChecked());
        all.performClick();
        waitFor(() -> money.getText().toString().equals("0.0元"));
        all.performClick();
        waitFor(() -> money.getText().toString().equals("400.0元"));

        View pay = payWindow(renew.findViewById(R.id.ac_renew_affirm)).getContentView();
        assertEquals("¥ 400.0", text(pay, R.id.popu_pay_money));
        pay.findViewById(R.id.but).performClick();
        waitForToast("请安装微信后使用");
        Store.Order order = store.orders.get(0);
        assertEquals("renew", order.kind);
        assertEquals(8, order.months);
        assertEquals(400, order.fee, 0);
        assertEquals(2, order.items.size());
        assertFalse(order.paid);
        assertEquals(Arrays.asList("shop01", "shop02"), RenewActivity.selectedShopNames);
        pay = payWindow(renew.findViewById(R.id.ac_renew_affirm)).getContentView();
        pay.findViewById(R.id.paySelectrl2).performClick();
        pay.findViewById(R.id.but).performClick();
        waitForToast("请安装支付宝后使用");
        assertEquals(2, store.orders.size());
        assertEquals(expiry, store.shop("1").expiry);

        // reloaded: a new rate, and a renewal from the end of August ends with February
        store.shop("1").renewRate = 35;
        store.shop("1").expiry = LocalDate.of(expiry.getYear() + 1, 8, 31);
        EventBus.getDefault().post(new RenewActivity.RefreshEvent());
        waitFor(() -> text(child(list, 0), R.id.ad_renew_unitPrice).equals("35.0元"));
        assertEquals("0.0元", money.getText().toString());
        assertFalse(all.isChecked());
        assertEquals("210.0元", text(child(list, 0), R.id.ad_renew_money));
        assertEquals(store.shop("1").expiry.plusMonths(6).toString(), text(child(list, 0), R.id.ad_renew_time));

        renew.findViewById(R.id.lebo_tittle_leftBtn).performClick();
        assertTrue(renew.isFinishing());
    }

    @Test
    public void listsRenewRecords() {
        RenewActivity renew = openRenew();
        renew.findViewById(R.id.lebo_tittle_rightText).performClick();
        RenewRecordActivity records = next(renew, RenewRecordActivity.class);
        XListView list = records.findViewById(R.id.ac_renewRc_listview);
        TextView start = records.findViewById(R.id.ac_renewRc_startTime);
        LocalDate today = LocalDate.now();
        assertEquals(today.plusDays(1).minusMonths(1).toString(), start.getText().toString());
        assertEquals(today.toString(), text(records.getWindow().getDecorView(), R.id.ac_renewRc_endTime));
        assertEquals("所有方式", text(records.getWindow().getDecorView(), R.id.ac_renewRc_payState));
        // 23 renewals last month: 20 from offset 0, then 3 from offset 20
        waitFor(() -> list.getCount() == 22);
        assertEquals(1, list.getFooterViewsCount());
        assertEquals("乐泊便利店", text(child(list, 1), R.id.ad_renewRc_name));
        assertEquals("1个月", text(child(list, 1), R.id.ad_renewRc_time));
        assertEquals("30.00", text(child(list, 1), R.id.ad_renewRc_money));
        list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
        waitFor(() -> list.getCount() == 24);
        assertEquals(0, list.getFooterViewsCount());

        records.findViewById(R.id.ac_renewRc_relapayState).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor(() -> list.getCount() == 2);
        assertEquals("湘味小厨", text(child(list, 1), R.id.ad_renewRc_name));
        records.findViewById(R.id.ac_renewRc_relapayState).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> list.getCount() == 22);

        records.findViewById(R.id.ac_renewRc_relastartTime).performClick();
        pickDate(today.plusDays(1));
        waitForToast("开始不能大于结束时间");
        assertEquals(today.plusDays(1).minusMonths(1).toString(), start.getText().toString());

        list.performItemClick(child(list, 2), 2, 0);
        RenewRcDetailsActivity details = next(records, RenewRcDetailsActivity.class);
        Store.Renewal r2 = server.getStore().renewals.stream().filter(r -> r.id.equals("r2")).findFirst().get();
        View shown = details.getWindow().getDecorView();
        assertEquals(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault())
                .format(Instant.ofEpochMilli(r2.time)), text(shown, R.id.ac_renewRcdet_time));
        assertEquals(r2.starttime, text(shown, R.id.ac_renewRcdet_startTime));
        assertEquals(r2.endtime, text(shown, R.id.ac_renewRcdet_endTime));
        assertEquals("微信支付", text(shown, R.id.ac_renewRcdet_mold));
        assertEquals("120.00", text(shown, R.id.ac_renewRcdet_money));
        assertEquals("湘味小厨", text(shown, R.id.ac_renewRcdet_name));
        assertEquals("shop01", text(shown, R.id.ac_renewRcdet_number));
        assertEquals("shop02", text(shown, R.id.ac_renewRcdet_renewNumber));
        assertEquals("6个月", text(shown, R.id.ac_renewRcdet_renewTime));
    }

    @Test
    public void renewsFromTheLoginDialogAndSucceeds() {
        LogInActivity login = logIn("shop03", "123456");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        RenewActivity renew = loaded(next(login, RenewActivity.class));
        ListView list = list(renew);
        assertEquals("星城书店", text(child(list, 0), R.id.ad_renew_name));
        assertEquals("0天", text(child(list, 0), R.id.ad_renew_validDay));
        assertEquals(1, AppApplication.getNetStatus());
        child(list, 0).performClick();
        payWindow(renew.findViewById(R.id.ac_renew_affirm)).getContentView().findViewById(R.id.but).performClick();
        waitForToast("请安装微信后使用");
        assertFalse(server.getStore().orders.get(0).paid);

        // the success screen as the pay tool opens it once a payment went through
        server.getStore().shop("3").renewRate = 50;
        PaySucceedActivity done = Robolectric.buildActivity(PaySucceedActivity.class,
                new Intent(renew, PaySucceedActivity.class)).setup().get();
        opened.add(done);
        assertEquals("支付成功", text(done.getWindow().getDecorView(), R.id.pay_tv));
        assertEquals(0, AppApplication.getNetStatus());
        waitFor(() -> text(child(list, 0), R.id.ad_renew_unitPrice).equals("50.0元"));
        EventBus.getDefault().post(new PaySucceedActivity.PaySuccessEvent());
        waitFor(done::isFinishing);

        renew.onBackPressed();
        next(renew, MainActivity.class);
    }
}
