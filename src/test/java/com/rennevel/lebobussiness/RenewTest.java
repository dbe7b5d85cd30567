/*
 * Walks the renewal flow against the server: the renew list reached from the personal tab or from
 * an expired shop's login dialog, month choice and selection totals, the pay window, the records
 * list with paging and a payment-method filter, and one record's details. Prices, expiry dates and
 * orders live in server.getStore(). Tests edit the Store and then post RefreshEvent or open a
 * screen to see the change, and they check the orders the pay buttons stored there. Screens
 * subscribed to EventBus.getDefault() are kept in opened because that bus is process-wide. tap,
 * child, payWindow and pickDate come from PurchaseTest.
 */
package com.rennevel.lebobussiness;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.rennevel.lebobussiness.activity.*;

import org.com.cctest.view.XListView;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import de.greenrobot.event.EventBus;

import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.backend.Store;

import static com.rennevel.lebobussiness.PurchaseTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class RenewTest extends ServerTest {
    /** Screens still registered on the EventBus would get later tests' events. */
    private final List<Object> opened = new ArrayList<>();

    @After
    public void unregister() {
        for (Object screen : opened) {
            // Only screens still registered are unregistered; one that already left the bus is
            // skipped.
            if (EventBus.getDefault().isRegistered(screen)) {
                EventBus.getDefault().unregister(screen);
            }
        }
    }

    RenewActivity loaded(RenewActivity renew) {
        opened.add(renew);
        // The first row appears only once the shop list answer has arrived, so callers can read
        // rows right away.
        waitFor(() -> row(renew, 0) != null);
        return renew;
    }

    static View row(RenewActivity renew, int i) {
        // Null while the list has no such row, which is what loaded() polls for.
        return child(renew.findViewById(R.id.ac_renew_listview), i);
    }

    /** The renew screen from the personal tab of a shop in good standing. */
    RenewActivity openRenew() {
        MainActivity main = logInToMain();
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(2);
        // The renew entry is not shown right after switching tabs, so a tap made earlier would
        // miss it.
        waitFor(() -> main.findViewById(R.id.fg_my_relaRenew).isShown());
        tap(main, R.id.fg_my_relaRenew);
        return loaded(next(main, RenewActivity.class));
    }

    @Test
    public void renewsShops() {
        RenewActivity renew = openRenew();
        CheckBox all = renew.findViewById(R.id.ac_couponpur_checkBox);
        Store store = server.getStore();
        LocalDate expiry = store.shop("1").expiry;
        assertEquals("乐泊便利店", text(row(renew, 0), R.id.ad_renew_name));
        // The default term is 6 months at 30.0 per month. The new-expiry column is the stored
        // expiry plus those months.
        assertEquals("180天", text(row(renew, 0), R.id.ad_renew_validDay));
        assertEquals("30.0元", text(row(renew, 0), R.id.ad_renew_unitPrice));
        assertEquals(expiry.plusMonths(6).toString(), text(row(renew, 0), R.id.ad_renew_time));
        assertEquals("3天", text(row(renew, 1), R.id.ad_renew_validDay));

        // Paying with nothing selected is refused with a toast.
        tap(renew, R.id.ac_renew_affirm);
        waitForToast("请选择商家账户后支付");

        tap(renew, R.id.ac_renew_renewTime);
        View months = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Minus at the 6-month minimum is refused; the two pluses then give 8 months.
        tap(months, R.id.popu_renew_ImgBtCencl);
        waitForToast("最小续费时长为6个月");
        tap(months, R.id.popu_renew_ImgBtAdd);
        tap(months, R.id.popu_renew_ImgBtAdd);
        tap(months, R.id.popu_renew_tvOk);
        // 8 months × 30.0 = 240.0 for the first shop, and its new expiry moves 8 months out.
        waitFor(() -> text(row(renew, 0), R.id.ad_renew_money).equals("240.0元"));
        assertEquals(expiry.plusMonths(8).toString(), text(row(renew, 0), R.id.ad_renew_time));

        row(renew, 0).performClick();
        // Selecting rows sums their amounts: 240.0 for the first shop, then 400.0 with the second,
        // whose 8 months cost 160.0.
        waitFor(() -> text(renew, R.id.ac_renew_money).equals("240.0元"));
        assertFalse(all.isChecked());
        row(renew, 1).performClick();
        waitFor(() -> text(renew, R.id.ac_renew_money).equals("400.0元"));
        // Selecting every row checks the all box. Unchecking it clears both the selection and the
        // total, and checking it again restores both shops.
        assertTrue(all.isChecked());
        all.performClick();
        waitFor(() -> text(renew, R.id.ac_renew_money).equals("0.0元"));
        all.performClick();
        waitFor(() -> text(renew, R.id.ac_renew_money).equals("400.0元"));

        View pay = payWindow(renew.findViewById(R.id.ac_renew_affirm)).getContentView();
        assertEquals("¥ 400.0", text(pay, R.id.popu_pay_money));
        // The first pay option shows a toast when its app is missing, yet the order has already
        // been stored.
        tap(pay, R.id.but);
        waitForToast("请安装微信后使用");
        Store.Order order = store.orders.get(0);
        // One renew order: 8 months, fee 400.0, both shops, not paid.
        assertEquals("renew 8 400.0 2 false", order.kind + " " + order.months + " " + order.fee + " " + order.items.size() + " " + order.paid);
        // The static list keeps the selected shops' user names in row order.
        assertEquals(Arrays.asList("shop01", "shop02"), RenewActivity.selectedShopUserNames);
        pay = payWindow(renew.findViewById(R.id.ac_renew_affirm)).getContentView();
        // The second pay option gives its own toast and stores a second unpaid order.
        tap(pay, R.id.paySelectrl2);
        tap(pay, R.id.but);
        waitForToast("请安装支付宝后使用");
        assertFalse(store.orders.get(1).paid);
        // No payment went through, so the expiry is unchanged.
        assertEquals(expiry, store.shop("1").expiry);

        // reloaded: a new rate; from the end of August, 6 months end with February
        store.shop("1").renewRate = 35;
        // plusMonths clamps to the last valid day of the month instead of running into March. The
        // assertion below computes its expectation the same way.
        store.shop("1").expiry = LocalDate.of(expiry.getYear() + 1, 8, 31);
        // The reload clears the selection and total and resets the term to 6 months: 6 × 35.0 =
        // 210.0.
        EventBus.getDefault().post(new RenewActivity.RefreshEvent());
        waitFor(() -> text(row(renew, 0), R.id.ad_renew_unitPrice).equals("35.0元"));
        assertEquals("0.0元", text(renew, R.id.ac_renew_money));
        assertFalse(all.isChecked());
        assertEquals("210.0元", text(row(renew, 0), R.id.ad_renew_money));
        assertEquals(store.shop("1").expiry.plusMonths(6).toString(), text(row(renew, 0), R.id.ad_renew_time));

        tap(renew, R.id.lebo_tittle_leftBtn);
        // The title's left button finishes the screen.
        assertTrue(renew.isFinishing());
    }

    @Test
    public void listsRenewRecords() {
        RenewActivity renew = openRenew();
        tap(renew, R.id.lebo_tittle_rightText);
        RenewRecordActivity records = next(renew, RenewRecordActivity.class);
        XListView list = records.findViewById(R.id.ac_renewRc_listview);
        LocalDate today = LocalDate.now();
        // The default range ends today and starts one month back from tomorrow. The order plusDays
        // then minusMonths matters at month ends.
        String start = today.plusDays(1).minusMonths(1).toString();
        assertEquals(start, text(records, R.id.ac_renewRc_startTime));
        assertEquals(today.toString(), text(records, R.id.ac_renewRc_endTime));
        assertEquals("所有方式", text(records, R.id.ac_renewRc_payState));
        // 23 renewals last month: 20 from offset 0, then 3 from offset 20
        waitFor(() -> list.getCount() == 22);
        // Child 0 is the header, so child 1 is the first record.
        assertEquals("乐泊便利店 1个月 30.00", text(child(list, 1), R.id.ad_renewRc_name) + " "
                + text(child(list, 1), R.id.ad_renewRc_time) + " " + text(child(list, 1), R.id.ad_renewRc_money));
        // The last entry is the footer, and clicking it loads the next page.
        list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
        // 24 entries are all 23 rows plus the header; with nothing more to load, the footer is
        // gone.
        waitFor(() -> list.getCount() == 24);
        assertEquals(0, list.getFooterViewsCount());

        // A row position taken before the filter reloads the list, used by the touch below.
        int y = child(list, 2).getTop() + 5;
        tap(records, R.id.ac_renewRc_relapayState);
        // Item 1 narrows the list to one record (header plus one row); item 0 later goes back to
        // all methods.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // a finger on a row still shown before the answer comes
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 10, y, 0));
        waitFor(() -> list.getCount() == 2);
        assertEquals("湘味小厨", text(child(list, 1), R.id.ad_renewRc_name));
        tap(records, R.id.ac_renewRc_relapayState);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> list.getCount() == 22);

        tap(records, R.id.ac_renewRc_relastartTime);
        // A start after the end date is rejected with a toast, and the shown start stays.
        pickDate(today.plusDays(1));
        waitForToast("开始不能大于结束时间");
        assertEquals(start, text(records, R.id.ac_renewRc_startTime));

        // Position 2 is the second record, which the details below match against r2.
        list.performItemClick(child(list, 2), 2, 0);
        RenewRcDetailsActivity details = next(records, RenewRcDetailsActivity.class);
        Store.Renewal r2 = server.getStore().renewals.stream().filter(r -> r.id.equals("r2")).findFirst().get();
        StringBuilder fields = new StringBuilder();
        // Fields are joined with '|' in this order, including a trailing '|'.
        for (int id : new int[] {R.id.ac_renewRcdet_time, R.id.ac_renewRcdet_startTime, R.id.ac_renewRcdet_endTime,
                R.id.ac_renewRcdet_mold, R.id.ac_renewRcdet_money, R.id.ac_renewRcdet_name, R.id.ac_renewRcdet_number,
                R.id.ac_renewRcdet_renewNumber, R.id.ac_renewRcdet_renewTime}) {
            fields.append(text(details, id)).append('|');
        }
        // The record time is formatted from epoch milliseconds in the system zone to match the
        // screen.
        assertEquals(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault()).format(Instant.ofEpochMilli(r2.time))
                + "|" + r2.starttime + "|" + r2.endtime + "|微信支付|120.00|湘味小厨|shop01|shop02|6个月|", fields.toString());
    }

    @Test
    public void renewRecordsPulledDownBeforeTheFirstPage() {
        RenewActivity renew = openRenew();
        tap(renew, R.id.lebo_tittle_rightText);
        RenewRecordActivity records;
        // Holding the Store's monitor keeps the first page unanswered, so the pull-down refresh
        // starts while that request is still out.
        synchronized (server.getStore()) { // the first page is not answered yet
            records = next(renew, RenewRecordActivity.class);
            StatisticsTest.drag(records.findViewById(R.id.ac_renewRc_listview), 400);
        }
        XListView list = records.findViewById(R.id.ac_renewRc_listview);
        // After release both loads answer, and the list must still hold more than one page.
        waitFor(() -> list.getCount() > 20);
    }

    @Test
    public void renewsFromTheLoginDialogAndSucceeds() {
        // shop03 is expired, so login shows a dialog instead of opening the main screen.
        LogInActivity login = logIn("shop03", "123456");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        RenewActivity renew = loaded(next(login, RenewActivity.class));
        assertEquals("0天", text(row(renew, 0), R.id.ad_renew_validDay));
        assertEquals(1, AppApplication.getIsExpdate());
        row(renew, 0).performClick();
        tap(payWindow(renew.findViewById(R.id.ac_renew_affirm)).getContentView(), R.id.but);
        waitForToast("请安装微信后使用");
        assertFalse(server.getStore().orders.get(0).paid);

        // the success screen as the pay tool opens it once a payment went through
        server.getStore().shop("3").renewRate = 50;
        PaySucceedActivity done = Robolectric.buildActivity(PaySucceedActivity.class,
                new Intent(renew, PaySucceedActivity.class)).setup().get();
        // Kept for cleanup like the renew screen.
        opened.add(done);
        assertEquals("支付成功", text(done, R.id.pay_tv));
        // Opening the success screen clears the expired flag.
        assertEquals(0, AppApplication.getIsExpdate());
        waitFor(() -> text(row(renew, 0), R.id.ad_renew_unitPrice).equals("50.0元"));
        // The payment event finishes the success screen.
        EventBus.getDefault().post(new PaySucceedActivity.PaySuccessEvent());
        waitFor(done::isFinishing);

        // Back from renewal now leads to MainActivity.
        renew.onBackPressed();
        next(renew, MainActivity.class);
    }
}
