/*
 * Tests the statistics tab and the screens it opens against the backend server: the stock list of
 * each park, issuing a coupon QR code from a stock row, saving or sharing that code, and the
 * dated, paged record of coupon uses. The helpers work the UI as a user would. statisticsTab waits
 * for the stock list, and rows reads each data row into an "a|b" string. drag makes
 * pull-to-refresh and load-more gestures, pick answers the date and time dialogs, and qrText reads
 * back the code a screen shows. Expected values that depend on the server's data or on today's
 * date are taken from its Store.
 */
package com.rennevel.lebobussiness;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.rennevel.lebobussiness.activity.CouponPurchaseActivity;
import com.rennevel.lebobussiness.activity.CouponQRActivity;
import com.rennevel.lebobussiness.activity.CouponRecordActivity;
import com.rennevel.lebobussiness.constants.StoragePaths;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.backend.BackendServer;
import standin.backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StatisticsTest extends ServerTest {
    /**
     * A stock row's amount or duration and its remaining count, read as e.g. "¥5|30".
     */
    private static final int[] STOCK_ROW = {R.id.ad_statistics_moneyOrTime, R.id.ad_statistics_size};
    /**
     * Read once when the class loads, so the dates a test picks and the dates it expects come from
     * the same day.
     */
    private static final LocalDate TODAY = LocalDate.now();

    /** The statistics tab of the main screen, once its stock list has come in. */
    private static View statisticsTab(MainActivity main) {
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(1);
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag("StatisticsFragment");
        // Position 0 is a header (the first stock row is clicked at position 1), so a count above
        // 1 means at least one stock row has arrived.
        waitFor(() -> tab.isVisible() && ((ListView) tab.getView().findViewById(R.id.fa_statistics_listview)).getCount() > 1);
        return tab.getView();
    }

    /** The texts of the list's rows (header and footer left out), the given views of each joined by "|". */
    private static List<String> rows(ListView list, int... ids) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // On a ListView with a header or footer the adapter covers those too; they lack the
            // first id and are skipped.
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(ids[0]) == null) {
                continue;
            }
            StringBuilder s = new StringBuilder();
            for (int id : ids) {
                TextView t = row.findViewById(id);
                // A hidden text gives an empty field, so a row whose count is not shown reads
                // "按天|".
                s.append(s.length() == 0 ? "" : "|").append(t.getVisibility() == View.VISIBLE ? t.getText() : "");
            }
            out.add(s.toString());
        }
        return out;
    }

    /** Drags the list slowly down (dy > 0) or up by dy pixels and lets go. */
    static void drag(ListView list, int dy) {
        long t = SystemClock.uptimeMillis();
        // Starts at y 20 going down, or low enough going up that the drag ends at 20: dy -300 runs
        // from 320 to 20.
        int y = dy > 0 ? 20 : 20 - dy;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten steps of dy/10 pixels, 500 ms apart; the up comes a second after the last move,
            // so the finger is at rest when it lets go.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 500, MotionEvent.ACTION_MOVE, 100, y + dy * i / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 6000, MotionEvent.ACTION_UP, 100, y + dy, 0));
    }

    /** Picks a day in the date dialog on top (and then a time in the time dialog it opens). */
    private static void pick(LocalDate day, int... hourMinute) {
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The framework dialog counts months from 0, so a March day is set as month 2.
        date.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        if (hourMinute.length > 0) {
            // The time dialog is opened by the date dialog's confirmation, so the test waits until
            // it is the latest dialog.
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
            TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
            time.updateTime(hourMinute[0], hourMinute[1]);
            time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }

    /** The text the QR code the screen shows stands for. */
    private static String qrText(CouponQRActivity qr) throws Exception {
        Bitmap b = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.ac_couponqr_imgQR)).getDrawable()).getBitmap();
        // One ARGB int per pixel, row after row with the width as stride, as RGBLuminanceSource
        // reads them.
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // read as the clean image it is: the reader's camera-image detector misses about one random id in fifty
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    /** Opens the QR screen of the tab's first stock row (5元 at 芙蓉广场停车场) on a device with its storage mounted. */
    private CouponQRActivity openFirstCoupon(MainActivity main, View tab) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ListView list = tab.findViewById(R.id.fa_statistics_listview);
        // Position 0 is the header, so position 1 and child 1 are the first stock row.
        list.performItemClick(list.getChildAt(1), 1, 0);
        return next(main, CouponQRActivity.class);
    }

    /** Sets tomorrow 10:30 as the expiry, types the count and asks for the code. */
    private static void issue(CouponQRActivity qr, String count) {
        // Time first, then the count, then create, so a bad count meets the count checks rather
        // than the missing-time check.
        qr.findViewById(R.id.ac_couponqr_relaTime).performClick();
        pick(TODAY.plusDays(1), 10, 30);
        ((EditText) qr.findViewById(R.id.ac_couponqr_edSize)).setText(count);
        qr.findViewById(R.id.ac_couponqr_butCreate).performClick();
    }

    private static void menu(CouponQRActivity qr, int item) {
        qr.findViewById(R.id.lebo_tittle_rightBtn).performClick();
        // The menu is a PopupWindow, not a dialog, so it is found as the latest popup through the
        // application's shadow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(item).performClick();
    }

    /** The stand-in's count of shop01's coupon uses from day from up to day to. */
    private long uses(LocalDate from, LocalDate to) {
        // Half-open span from local midnight of from to local midnight of to:
        // uses(TODAY.minusDays(3), TODAY.plusDays(1)) covers three days ago through the end of
        // today.
        long a = from.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        long b = to.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        return server.getStore().uses.stream().filter(u -> u.shopid.equals("1") && u.time >= a && u.time < b).count();
    }

    @Test
    public void statisticsTabListsStockOfEachPark() {
        MainActivity main = logInToMain();
        View tab = statisticsTab(main);
        Spinner parks = tab.findViewById(R.id.lebo_spinner_spinner);
        ListView list = tab.findViewById(R.id.fa_statistics_listview);
        assertEquals(2, parks.getCount());
        assertEquals("芙蓉广场停车场", parks.getSelectedItem());
        // Five stock rows in order for the first park, the ¥10 row listed even at count 0.
        assertEquals("[¥5|30, ¥10|0, 2h|12, 1h|6, 按天|10]", rows(list, STOCK_ROW).toString());

        parks.setSelection(1);
        // Choosing the second park reloads the list; its day row shows no count.
        waitFor(() -> rows(list, STOCK_ROW).toString().equals("[¥5|5, 1h|0, 按天|]"));

        settle();
        // Changed under the store's lock so the change does not interleave with the server reading
        // it; removing p2's stock makes the next refresh empty.
        synchronized (server.getStore()) {
            server.getStore().stock.removeIf(st -> st.pid.equals("p2"));
        }
        // A 400-pixel downward drag is the pull-to-refresh.
        drag(list, 400);
        View noData = tab.findViewById(R.id.noDate);
        waitFor(() -> noData.getVisibility() == View.VISIBLE);
        // An empty answer swaps the list for the no-data view.
        assertEquals(View.GONE, list.getVisibility());

        tab.findViewById(R.id.fa_statistics_buyRoll).performClick();
        next(main, CouponPurchaseActivity.class);
    }

    @Test
    public void stockRowIssuesQrCode() throws Exception {
        MainActivity main = logInToMain();
        View tab = statisticsTab(main);
        CouponQRActivity qr = openFirstCoupon(main, tab);
        Intent in = qr.getIntent();
        // The row passes its stock to the QR screen as string extras, 30 being the stock left,
        // with the face value also as the int privilegenum.
        assertEquals("2001|5元优惠券|p1|芙蓉广场停车场|1|30", String.join("|", in.getStringExtra("privilegeid"), in.getStringExtra("privilegename"),
                in.getStringExtra("pid"), in.getStringExtra("pname"), in.getStringExtra("privilegetype"), in.getStringExtra("size")));
        assertEquals(5, in.getIntExtra("privilegenum", 0));
        // No id yet: the row has no issued code until the one below, and when reopened later it
        // carries that code's id.
        assertNull(in.getStringExtra("id"));

        qr.findViewById(R.id.ac_couponqr_butCreate).performClick();
        // Create without a time is refused by the screen itself.
        waitForToast("您还未设置时间哦!");
        issue(qr, "");
        TextView time = qr.findViewById(R.id.ac_couponqr_tvTime);
        assertEquals(TODAY.plusDays(1) + " 10:30", time.getText().toString());
        // With the time set, shown as the ISO date then 10:30, the empty count is refused next.
        waitForToast("您还未输入的发放数量哦！");
        // The picker's days start today.
        qr.findViewById(R.id.ac_couponqr_relaTime).performClick();
        DatePickerDialog days = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's minimum is the start of today in local time, so past days cannot be chosen.
        assertEquals(TODAY.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli(), days.getDatePicker().getMinDate());
        days.cancel();
        issue(qr, "0");
        // A count of 0 is refused, and so is 31, one more than the 30 in stock; no code was stored
        // on the server, so both checks stop before any request.
        waitForToast("您输入的发放数量有误哦！");
        issue(qr, "31");
        waitForToast("您的优惠劵不够哦!");
        assertTrue(server.getStore().qrs.isEmpty());

        // A count of 3 stores one code with 3 uses that expires at 10:30:59 tomorrow, the last
        // second of the chosen minute. Stock drops from 30 to 27, and the picture encodes a link
        // ending in the code's id.
        issue(qr, "3");
        ImageView image = qr.findViewById(R.id.ac_couponqr_imgQR);
        waitFor(() -> image.getDrawable() != null);
        Store.Qr issued = server.getStore().qrs.get(0);
        assertEquals(3, issued.expirenum);
        assertEquals(TODAY.plusDays(1).atTime(10, 30, 59).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), issued.expiredate);
        assertEquals(27, server.getStore().stockById("s101").amount);
        assertTrue(qrText(qr).endsWith("?id=" + issued.id));
        // The screen still counts the 30 it was opened with: the stand-in refuses, and says why.
        issue(qr, "28");
        waitForToast("优惠券不足，请购买");
        // Still one code: the refused request created nothing.
        assertEquals(1, server.getStore().qrs.size());

        // Back on the tab, pulled down: the row has its code, and opens it again.
        qr.finish();
        ListView list = tab.findViewById(R.id.fa_statistics_listview);
        // Pull to refresh after closing the QR screen; the first row then shows 27 left.
        drag(list, 400);
        waitFor(() -> rows(list, STOCK_ROW).get(0).equals("¥5|27"));
        CouponQRActivity again = openFirstCoupon(main, tab);
        // Reopened, the row passes the issued code's id, and the screen shows that code, its
        // expiry and its count instead of a blank form.
        assertEquals(issued.id, again.getIntent().getStringExtra("id"));
        waitFor(() -> ((ImageView) again.findViewById(R.id.ac_couponqr_imgQR)).getDrawable() != null);
        assertEquals(qrText(qr), qrText(again));
        assertEquals(TODAY.plusDays(1) + " 10:30", ((TextView) again.findViewById(R.id.ac_couponqr_tvTime)).getText().toString());
        assertEquals("3", ((EditText) again.findViewById(R.id.ac_couponqr_edSize)).getText().toString());
    }

    @Test
    public void menuSavesQrCodeToPictures() throws Exception {
        MainActivity main = logInToMain();
        CouponQRActivity qr = openFirstCoupon(main, statisticsTab(main));
        menu(qr, R.id.btn_pick_photo);
        // Saving before a code exists is refused with a toast.
        waitForToast("您还未生成二维码哦！");

        issue(qr, "2");
        waitFor(() -> ((ImageView) qr.findViewById(R.id.ac_couponqr_imgQR)).getDrawable() != null);
        // Older broadcasts are cleared so the first one left is the media scan this save sends.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        menu(qr, R.id.btn_pick_photo);
        waitForToast("保存成功！");
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        // The saved file is announced to the media scanner with its path as the intent data, in
        // the PICTURE_DIR folder.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        File saved = new File(scan.getData().getPath());
        assertEquals(new File(StoragePaths.PICTURE_DIR), saved.getParentFile());
        byte[] png = Files.readAllBytes(saved.toPath());
        // Every PNG file begins with byte 0x89 followed by the ASCII letters PNG.
        assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
    }

    @Test
    public void menuSharesQrCode() {
        MainActivity main = logInToMain();
        CouponQRActivity qr = openFirstCoupon(main, statisticsTab(main));
        menu(qr, R.id.btn_take_photo);
        // Sharing is refused the same way before a code exists.
        waitForToast("您还未生成二维码哦！");

        issue(qr, "2");
        waitFor(() -> ((ImageView) qr.findViewById(R.id.ac_couponqr_imgQR)).getDrawable() != null);
        menu(qr, R.id.btn_take_photo);
        // With a code in place, the share is tried and ends in the failure toast here.
        waitForToast("分享失败！");
    }

    @Test
    public void issueRecordsByDateWithPaging() {
        MainActivity main = logInToMain();
        // The spinner's right button opens the use record.
        statisticsTab(main).findViewById(R.id.lebo_spinner_btnRight).performClick();
        CouponRecordActivity records = next(main, CouponRecordActivity.class);
        TextView start = records.findViewById(R.id.ac_couponrecord_startTime);
        TextView end = records.findViewById(R.id.ac_couponrecord_endTime);
        ListView list = records.findViewById(R.id.ac_couponpurRc_listView);
        int[] row = {R.id.ad_couponRc_carName, R.id.ad_couponRc_pName, R.id.ad_couponRc_nmber, R.id.ad_couponRc_time};
        assertEquals(TODAY.toString(), end.getText().toString());
        // The default span ends today and starts one month back plus one day.
        assertEquals(TODAY.plusDays(1).minusMonths(1).toString(), start.getText().toString());
        // The first page holds 20 rows.
        waitFor(() -> rows(list, row).size() == 20);
        long newest = server.getStore().uses.stream().filter(u -> u.shopid.equals("1")).mapToLong(u -> u.time).max().getAsLong();
        // Newest first: row 0 is shop01's latest use, its time formatted to the minute in local
        // time.
        assertEquals("湘A32100|芙蓉广场停车场|5元优惠券|" + DateTimeFormatter.ofPattern("yyyy年MM月dd日 HH:mm").format(
                Instant.ofEpochMilli(newest).atZone(ZoneId.systemDefault())), rows(list, row).get(0));

        // Pulled up to the end of the list: the next page comes in.
        for (int i = 0; i < 30 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            drag(list, -300);
        }
        // The two pages make 27 rows, the second bringing 7, and the footer is gone once nothing
        // more is left.
        waitFor(() -> rows(list, row).size() == 27);
        assertEquals(0, list.getFooterViewsCount());

        records.findViewById(R.id.ac_couponrecord_relastartTime).performClick();
        pick(TODAY.plusDays(1));
        // A start after the end is refused, and the start keeps its old value.
        waitForToast("开始不能大于结束时间");
        assertEquals(TODAY.plusDays(1).minusMonths(1).toString(), start.getText().toString());

        records.findViewById(R.id.ac_couponrecord_relastartTime).performClick();
        pick(TODAY.minusDays(3));
        // The list reloads to the uses from that day's midnight through the end of today; the end
        // day counts in full.
        waitFor(() -> rows(list, row).size() == uses(TODAY.minusDays(3), TODAY.plusDays(1)));
        records.findViewById(R.id.ac_couponrecord_relaendTime).performClick();
        pick(TODAY.minusDays(2));
        // Moving the end to two days ago narrows the span to midnight one day ago, so the end day
        // again counts whole.
        waitFor(() -> rows(list, row).size() == uses(TODAY.minusDays(3), TODAY.minusDays(1)));
        assertEquals(TODAY.minusDays(3) + "|" + TODAY.minusDays(2), start.getText() + "|" + end.getText());
    }

    @Test
    public void issueRecordsKeepTheirRowsWhenTheNextPageFails() throws Exception {
        MainActivity main = logInToMain();
        statisticsTab(main).findViewById(R.id.lebo_spinner_btnRight).performClick();
        ListView list = next(main, CouponRecordActivity.class).findViewById(R.id.ac_couponpurRc_listView);
        // The car name alone tells data rows from the footer.
        int[] row = {R.id.ad_couponRc_carName};
        waitFor(() -> rows(list, row).size() == 20);
        settle();
        // The server goes away after the first page, before the next page is asked for.
        server.stop();
        // The last position is the footer; clicking its view asks for the next page.
        list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
        waitForToast("获取失败，请检查网络后重试");
        // The failed page leaves the 20 rows and the list on screen.
        assertEquals(View.VISIBLE, list.getVisibility());

        // once the server is back, the same footer asks again for the page that failed
        server = BackendServer.start(8091, null);
        list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
        // 27, not 20 or 34, shows the failed page is asked for again and added once.
        waitFor(() -> rows(list, row).size() == 27);
    }
}
