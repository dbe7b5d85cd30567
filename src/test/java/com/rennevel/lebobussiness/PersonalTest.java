/*
 * Drives the personal tab of MainActivity and the screens it opens against the test server. This
 * covers shop info and logo upload from gallery or camera, the name, phone, email and password
 * edit screens, the message type list and the paged, deletable message detail, settings, and
 * feedback. Robolectric only records started activities, so the helpers click a view and then
 * build the recorded intent themselves. Assertions read both the screens and server.getStore(), so
 * each change is checked where it shows and where the server keeps it.
 */
package com.rennevel.lebobussiness;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.facebook.drawee.view.SimpleDraweeView;
import com.rennevel.lebobussiness.activity.EditEmailActivity;
import com.rennevel.lebobussiness.activity.EditNameActivity;
import com.rennevel.lebobussiness.activity.EditPhonenoActivity;
import com.rennevel.lebobussiness.activity.FeedBackActivity;
import com.rennevel.lebobussiness.activity.LogInActivity;
import com.rennevel.lebobussiness.activity.MessageActivity;
import com.rennevel.lebobussiness.activity.MessageDetailActivity;
import com.rennevel.lebobussiness.activity.PersonalInformationActivity;
import com.rennevel.lebobussiness.activity.PersonalPasswordActivity;
import com.rennevel.lebobussiness.activity.RenewActivity;
import com.rennevel.lebobussiness.activity.SettingActivity;
import com.rennevel.lebobussiness.activity.fragment.MyFragment;
import com.rennevel.lebobussiness.constants.StoragePaths;
import com.rennevel.sdk.clients.base.BaseClient;
import com.rennevel.sdk.datas.models.MaseegeModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Map;

import de.greenrobot.event.EventBus;
import standin.backend.BackendServer;
import standin.backend.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PersonalTest extends ServerTest {

    /** The personal tab of the main screen, brought to the front. */
    static View personalTab(MainActivity main) {
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(2);
        // The fragment is looked up by tag after selectTab; the wait covers a hidden fragment
        // becoming visible later.
        View tab = main.getSupportFragmentManager().findFragmentByTag("MyFragment").getView();
        waitFor(() -> tab.isShown());
        return tab;
    }

    /** Clicks the view and returns the screen it starts, created and resumed, with its controller. */
    static <T extends Activity> ActivityController<T> open(Activity from, View row, Class<T> type) {
        while (shadowOf(from).getNextStartedActivity() != null) {
            // what earlier screens started (the main screen's permission request)
        }
        // The queue was emptied above, so the intent read next is the one this click started.
        row.performClick();
        Intent[] started = new Intent[1];
        // The assignment inside the condition keeps the first intent that appears; once it is
        // non-null, polling stops.
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        // Fails at once if the click opened a different screen than expected.
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        // The recorded intent is replayed so its extras reach the new activity. The controller is
        // returned so callers can pause and resume the screen.
        return Robolectric.buildActivity(type, started[0]).setup();
    }

    /** A screen opened from a row of the main screen's personal tab. */
    static <T extends Activity> ActivityController<T> fromTab(MainActivity main, int row, Class<T> type) {
        return open(main, personalTab(main).findViewById(row), type);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The 完成/编辑 text at the right of a screen's title bar. */
    static void done(Activity a) {
        a.findViewById(R.id.lebo_tittle_rightText).performClick();
    }

    Store.Shop shop(String name) {
        return server.getStore().shop(name);
    }

    @Test
    public void personalTabShowsShopAndNewCountAndOpensItsRows() {
        MainActivity main = logInToMain();
        View tab = personalTab(main);
        TextView count = tab.findViewById(R.id.fg_my_tvCount);
        assertEquals("乐泊便利店", text(tab, R.id.fg_my_tvName));
        // shop01 starts with 27 unread messages in the server's data; the badge must also be
        // visible, not just hold the text.
        waitFor(() -> "27".equals(count.getText().toString()) && count.isShown());
        assertTrue(shownUri(tab, R.id.fg_my_imgHead).contains("http://127.0.0.1:8091/pic/logo/1/0.png"));

        settle(); // the tab's second load (shown again) must not answer after the one below
        // Marks every 120301 message read. 25 of the 27 unread messages have that type, so the
        // badge must fall to 27 - 25 = 2.
        synchronized (server.getStore()) {
            for (Store.Msg m : server.getStore().messages) {
                m.read |= m.typecode == 120301;
            }
        }
        // Posting NewMessageEvent on the default EventBus makes the tab reload its count.
        EventBus.getDefault().post(new MyFragment.NewMessageEvent());
        waitFor(() -> "2".equals(count.getText().toString()));

        int[] rows = {R.id.fg_my_relaInfo, R.id.fg_my_relaMessage, R.id.fg_my_relaRenew, R.id.fg_my_relaSetting, R.id.fg_my_relaFeedBack};
        Class<?>[] screens = {PersonalInformationActivity.class, MessageActivity.class, RenewActivity.class, SettingActivity.class, FeedBackActivity.class};
        // Clicks only record the started intent, so the tab stays in front for each following row.
        for (int i = 0; i < rows.length; i++) {
            tab.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** The system's media store, where the screen saves the picture it got (MediaStore.Images.Media.insertImage). */
    static void mediaStoreTakesOne(Activity a) {
        // The next insert takes the id after 0, which is 1; that is why the output stream below is
        // registered for id 1.
        shadowOf(a.getContentResolver()).setNextDatabaseIdForInserts(0);
        // The picture's bytes are written into this in-memory stream, which the test never reads.
        shadowOf(a.getContentResolver()).registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), new ByteArrayOutputStream());
    }

    /** The uri a picture view was given (its controller's image request names it). */
    static String shownUri(View root, int id) {
        // The controller's text contains the requested uri among other fields, so callers check
        // with contains.
        return ((SimpleDraweeView) root.findViewById(id)).getController().toString();
    }

    static byte[] png() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 640x480 picture; its content does not matter, only that the bytes decode as an
        // image.
        Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    /** Where the screen keeps the picture it took or got (BaseChooseImageActivity). */
    static Path pathTemp(Activity a) {
        // path_temp in the share preferences is the file the screen reads and rewrites for the
        // picture.
        return Paths.get(a.getSharedPreferences("share", Context.MODE_PRIVATE).getString("path_temp", ""));
    }

    /** The logo the stand-in holds for the shop is the picture the screen saved, and the screen shows it from there. */
    void logoUploaded(PersonalInformationActivity info, String shop, String path) throws Exception {
        // Each upload gets a new numbered path. shop01 starts at /pic/logo/1/0.png, its first
        // upload becomes 1.png and its second 2.png. The screen must load the logo from the server
        // under that path.
        waitFor(() -> shownUri(info.getWindow().getDecorView(), R.id.imgHead).contains("http://127.0.0.1:8091" + path));
        assertEquals(path, AppApplication.getLogoUrl());
        // The server's logo bytes must equal the file at path_temp, so any processing the screen
        // does is written back to that file before the upload.
        assertArrayEquals(Files.readAllBytes(pathTemp(info)), shop(shop).logo);
    }

    @Test
    public void personalInfoShowsShopUploadsPickedLogoAndLogsOut() throws Exception {
        MainActivity main = logInToMain();
        PersonalInformationActivity info = fromTab(main, R.id.fg_my_relaInfo, PersonalInformationActivity.class).get();
        // Joined with | so that one assertion reports all three fields at once.
        assertEquals("乐泊便利店|13800138001|shop01@example.com", text(info, R.id.ac_personal_tvName) + "|"
                + text(info, R.id.ac_personal_tvPhone) + "|" + text(info, R.id.ac_personal_tvEmail));
        // The expiry date is formatted in the same pattern the screen uses.
        String expiry = shop("shop01").expiry.format(DateTimeFormatter.ofPattern("yyyy年MM月dd日"));
        waitFor(() -> expiry.equals(text(info, R.id.ac_personal_tvTime)));

        info.findViewById(R.id.ac_personal_relaHead).performClick();
        // The head row opens a list dialog: item 0 is 相册 and item 1 is 拍照, joined for one check.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("相册拍照", items.getAdapter().getItem(0) + "" + items.getAdapter().getItem(1));
        items.performItemClick(null, 0, 0);
        // The ForResult entry keeps the request code that receiveResult needs to deliver the
        // answer back.
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        Uri picked = Uri.parse("content://media/external/images/media/7");
        // When the screen opens this content uri, the resolver serves the registered PNG bytes, as
        // if the gallery had returned that picture.
        shadowOf(info.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png()));
        mediaStoreTakesOne(info);
        // receiveResult finds the matching request and calls onActivityResult with RESULT_OK and
        // the picked uri.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        logoUploaded(info, "shop01", "/pic/logo/1/1.png");

        info.findViewById(R.id.ac_person_exitLogin).performClick();
        Intent login = shadowOf(info).getNextStartedActivity();
        assertEquals(LogInActivity.class.getName(), login.getComponent().getClassName());
        // Logging out starts LogInActivity, turns auto-login off and finishes both this screen and
        // MainActivity.
        assertFalse(info.getSharedPreferences("log_state", Context.MODE_PRIVATE).getBoolean("is_auto_login", true));
        assertTrue(info.isFinishing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void unsetFieldsShowAsUnsetAndACameraPhotoIsUploaded() throws Exception {
        // StoragePaths are made once per process from the external storage, which the host renews for each test
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(StoragePaths.APP_ROOT_DIR).getParent());
        LogInActivity login = logIn("shop02", "123456");
        // shop02 is near expiry, so its warning must be confirmed before MainActivity opens.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainActivity main = next(login, MainActivity.class);
        PersonalInformationActivity info = fromTab(main, R.id.fg_my_relaInfo, PersonalInformationActivity.class).get();
        // shop02 has no email in the server's data, and the screen shows 未设置 for it.
        assertEquals("未设置", text(info, R.id.ac_personal_tvEmail));

        info.findViewById(R.id.ac_personal_relaHead).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is told to write into a uri from the app's FileProvider with this authority.
        assertEquals("com.rennevel.takephoto.fileprovider", output.getAuthority());
        // the camera writes its photo into the file behind that uri
        Files.write(pathTemp(info), png());
        mediaStoreTakesOne(info);
        // The camera returns no data intent, so the screen has to read the photo from path_temp
        // itself.
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        // The folder in the path follows the shop: shop02's first upload is /pic/logo/2/1.png,
        // just as shop01's is /pic/logo/1/1.png.
        logoUploaded(info, "shop02", "/pic/logo/2/1.png");
    }

    /** Taps the head row, chooses 相册 (0) or 拍照 (1) and returns what that started. */
    static Intent choose(PersonalInformationActivity info, int item) {
        info.findViewById(R.id.ac_personal_relaHead).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        return shadowOf(info).getNextStartedActivityForResult().intent;
    }

    /** A 200x100 JPEG whose orientation tag says to turn it a quarter, as a camera held upright writes it. */
    static byte[] portrait() throws Exception {
        Path jpeg = Files.createTempFile("portrait", ".jpg");
        try (OutputStream out = Files.newOutputStream(jpeg)) {
            // 200 wide by 100 high, so the stored pixels are landscape.
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(jpeg.toString());
        // ORIENTATION_ROTATE_90 asks a viewer to turn the picture a quarter; saveAttributes writes
        // the tag into the file.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        return Files.readAllBytes(jpeg);
    }

    void uploadedUpright(PersonalInformationActivity info, String path) throws Exception {
        logoUploaded(info, "shop01", path);
        Bitmap logo = BitmapFactory.decodeByteArray(shop("shop01").logo, 0, shop("shop01").logo.length);
        // Upright means the screen applied the tag: 200x100 turned a quarter becomes 100x200.
        assertEquals("100x200", logo.getWidth() + "x" + logo.getHeight());
    }

    @Test
    public void portraitPicturesAndPhotosAreUploadedUprightAndACancelledCameraIsNoError() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(StoragePaths.APP_ROOT_DIR).getParent());
        PersonalInformationActivity info = fromTab(logInToMain(), R.id.fg_my_relaInfo, PersonalInformationActivity.class).get();
        // the media store takes nothing here (no mediaStoreTakesOne)
        Intent pick = choose(info, 0);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(info.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(portrait()));
        // No output stream is registered for the media store here; the upload must still complete.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        uploadedUpright(info, "/pic/logo/1/1.png");

        Intent camera = choose(info, 1);
        Files.write(pathTemp(info), portrait());
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        // A second upload for the same shop moves to 2.png.
        uploadedUpright(info, "/pic/logo/1/2.png");

        // nothing is made of the camera's file that was never written, and no error shows
        shadowOf(info).receiveResult(choose(info, 1), Activity.RESULT_CANCELED, null);
        // After a cancelled capture, path_temp must name no file and no read-error toast may
        // appear.
        assertFalse(Files.exists(pathTemp(info)));
        assertFalse(ShadowToast.showedToast("图片读取出错"));
    }

    /** Opens an edit screen from a row of the personal info screen, which goes to the back meanwhile. */
    static <T extends Activity> T edit(ActivityController<PersonalInformationActivity> info, int row, Class<T> type) {
        T screen = open(info.get(), info.get().findViewById(row), type).get();
        // The info screen is paused while the edit screen is on top; back() resumes it, and the
        // tests expect it to show fresh values then.
        info.pause();
        return screen;
    }

    /**
     * The ids are in the order name, email, old password, new password, repeat. Each edit screen
     * has only some of them, so values are handed out to whichever exist.
     */
    static final int[] FIELDS = {R.id.editChangeUserName, R.id.editEmail, R.id.personalOldPwdEt, R.id.personalOnePwdEt, R.id.personalTwoPwdEt};

    /** Types the values into the screen's fields in order and taps 完成. */
    static <T extends Activity> T fill(T edit, String... values) {
        int n = 0;
        for (int field : FIELDS) {
            // A missing id is skipped without using up a value; a screen with more of these fields
            // than values given throws ArrayIndexOutOfBoundsException.
            if (edit.findViewById(field) != null) {
                type(edit, field, values[n++]);
            }
        }
        done(edit);
        return edit;
    }

    /** Back on the personal info screen once the edit screen closed. */
    static void back(ActivityController<PersonalInformationActivity> info, Activity edit) {
        // The edit screen finishes only once its change is accepted; resuming then lets the info
        // screen show the new value.
        waitFor(edit::isFinishing);
        info.resume();
    }

    static String shopInfo(Store.Shop s) {
        // phones is a list, so it prints as [13900139000].
        return s.name + "|" + s.phones + "|" + s.email + "|" + s.pwd;
    }

    @Test
    public void editsReachTheStandInAndShowOnReturn() {
        MainActivity main = logInToMain();
        ActivityController<PersonalInformationActivity> info = fromTab(main, R.id.fg_my_relaInfo, PersonalInformationActivity.class);
        // The name is typed with spaces around it and must show, and be stored, trimmed.
        back(info, fill(edit(info, R.id.ac_personal_relaName, EditNameActivity.class), " 乐泊超市 "));
        assertEquals("乐泊超市", text(info.get(), R.id.ac_personal_tvName));
        back(info, fill(edit(info, R.id.ac_personal_relaPhone, EditPhonenoActivity.class), "13900139000"));
        assertEquals("13900139000", text(info.get(), R.id.ac_personal_tvPhone));
        back(info, fill(edit(info, R.id.ac_personal_relaEmail, EditEmailActivity.class), "shop@lebo.cn"));
        assertEquals("shop@lebo.cn", text(info.get(), R.id.ac_personal_tvEmail));
        // Old password, new password, repeat; the server must store the new one.
        back(info, fill(edit(info, R.id.ac_personal_relaPwd, PersonalPasswordActivity.class), "123456", "abc789", "abc789"));
        assertEquals("乐泊超市|[13900139000]|shop@lebo.cn|abc789", shopInfo(shop("shop01")));
        // A fresh login with the new password, starting from an empty intent, shows that the
        // server accepts it.
        logInAt(new Intent(), "shop01", "abc789");
    }

    @Test
    public void aChangedPasswordIsTheOneTheAppKeeps() throws Exception {
        MainActivity main = logInToMain();
        ActivityController<PersonalInformationActivity> info = fromTab(main, R.id.fg_my_relaInfo, PersonalInformationActivity.class);
        back(info, fill(edit(info, R.id.ac_personal_relaPwd, PersonalPasswordActivity.class), "123456", "abc789", "abc789"));
        // The second change gives abc789 as the old password. It succeeds only if the app now
        // treats abc789, not the login password, as current.
        back(info, fill(edit(info, R.id.ac_personal_relaPwd, PersonalPasswordActivity.class), "abc789", "xyz456", "xyz456"));
        assertEquals("xyz456", shop("shop01").pwd);

        server.stop(); // the restarted server knows no session: the app logs in again by itself
        server = BackendServer.start(8091, null);
        // The new server starts from its initial data, so the changed password is set again to
        // match what the app kept.
        shop("shop01").pwd = "xyz456";
        ListView types = fromTab(main, R.id.fg_my_relaMessage, MessageActivity.class).get().findViewById(R.id.ac_message_list);
        // The four type rows load only after the app has signed in again with xyz456.
        waitFor(() -> rows(types) == 4);
        // A later start must also log in by itself with the kept password and reach MainActivity.
        LogInActivityTest.main(Robolectric.buildActivity(LogInActivity.class).setup().get());
    }

    @Test
    public void editScreensRefuseWhatTheyMayNotSend() {
        MainActivity main = logInToMain();
        ActivityController<PersonalInformationActivity> info = fromTab(main, R.id.fg_my_relaInfo, PersonalInformationActivity.class);
        Activity pwd = edit(info, R.id.ac_personal_relaPwd, PersonalPasswordActivity.class);
        // Each value must be refused before it is sent: an empty name, a ten-digit phone, a blank
        // email, a wrong old password, a five-character new one and a mismatched repeat. The same
        // password screen is filled three times.
        Activity[] screens = {fill(edit(info, R.id.ac_personal_relaName, EditNameActivity.class), ""),
                fill(edit(info, R.id.ac_personal_relaPhone, EditPhonenoActivity.class), "1390013900"),
                fill(edit(info, R.id.ac_personal_relaEmail, EditEmailActivity.class), "  "),
                fill(pwd, "654321", "abc789", "abc789"), fill(pwd, "123456", "abc78", "abc78"), fill(pwd, "123456", "abc789", "abc788")};
        // showedToast searches every toast shown, so this checks that each text appeared, not
        // their order.
        for (String toast : new String[]{"名称不能为空", "请输入正确的手机号", "您输入的有误！", "您输入的密码与旧密码不一致，请查证后输入!", "请输入正确密码", "新密码两次输入不一致"}) {
            assertTrue(toast, ShadowToast.showedToast(toast));
        }
        for (Activity screen : screens) {
            assertFalse(screen.isFinishing());
        }
        // Nothing reached the server: all of shop01's fields still hold their starting values.
        assertEquals("乐泊便利店|[13800138001]|shop01@example.com|123456", shopInfo(shop("shop01")));
    }

    /** Lets the next frames draw, which lays out the lists. */
    static void frame() {
        // Running 100 ms of the main looper lets layout happen, after which getChildAt returns row
        // views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Rows of a list's adapter as they are now (the list itself counts them at its next layout). */
    static int rows(ListView list) {
        // The list wraps its data adapter in a HeaderViewListAdapter; counting the wrapped adapter
        // leaves out footer rows such as 查看更多.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    long stored(int typecode) {
        // Counts the server's stored messages of shop 1 with this type.
        return server.getStore().messages.stream().filter(m -> m.shopid.equals("1") && m.typecode == typecode).count();
    }

    @Test
    public void messagesListTypesPageAndDelete() {
        MainActivity main = logInToMain();
        MessageActivity types = fromTab(main, R.id.fg_my_relaMessage, MessageActivity.class).get();
        ListView list = types.findViewById(R.id.ac_message_list);
        waitFor(() -> rows(list) == 4);
        View cars = list.getAdapter().getView(1, null, list);
        String latest = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(server.getStore().messages.get(0).time));
        // The vehicle type row shows the newest message's text and its time as yyyy-MM-dd HH:mm:ss
        // in the default zone; the first message in the server's list is the newest.
        assertEquals("车辆进出|湘A12345 驶入芙蓉广场停车场|" + latest, text(cars, R.id.typename) + "|" + text(cars, R.id.state) + "|" + text(cars, R.id.time));
        assertEquals(View.VISIBLE, cars.findViewById(R.id.image).getVisibility());
        // Only some type rows show the image; the last one hides it.
        assertEquals(View.GONE, list.getAdapter().getView(4, null, list).findViewById(R.id.image).getVisibility());

        list.performItemClick(cars, 1, 0);
        MessageDetailActivity detail = next(types, MessageDetailActivity.class);
        ListView messages = detail.findViewById(R.id.ac_messagedetail_list);
        // The detail loads 20 rows per page, and its last view is the 查看更多 footer.
        waitFor(() -> rows(messages) == 20);
        View more = messages.getAdapter().getView(messages.getCount() - 1, null, messages);
        assertEquals("查看更多", ((TextView) more).getText().toString());
        more.performClick();
        // The second page brings the remaining 5, 25 in all, and the footer goes away since
        // nothing is left.
        waitFor(() -> rows(messages) == 25);
        assertEquals(0, messages.getFooterViewsCount());
        pull(messages);
        // Pulling to refresh reloads only the first page: back to 20 rows with the footer
        // restored.
        waitFor(() -> rows(messages) == 20 && messages.getFooterViewsCount() == 1);
        // The same footer view object is clicked again after the refresh.
        more.performClick();
        waitFor(() -> rows(messages) == 25);

        done(detail);
        // done switches the detail into edit mode, where the left title text reads 全选.
        assertEquals("全选", text(detail, R.id.lebo_tittle_leftText));
        detail.findViewById(R.id.but).performClick();
        waitForToast("请选择您需要删除的记录后操作");
        frame();
        // Ticking row 1 and deleting removes it on the server, 25 - 1 = 24 stored. The reload then
        // shows m1-2 at position 1.
        messages.getChildAt(1).findViewById(R.id.rl).performClick();
        detail.findViewById(R.id.but).performClick();
        waitFor(() -> rows(messages) == 20 && ((MaseegeModel) messages.getItemAtPosition(1)).id.equals("m1-2"));
        assertEquals(24L, stored(120301));

        frame();
        // One tick and then 全选 select every loaded row. Deleting the 20 shown rows leaves 24 - 20
        // = 4 stored, and 4 rows reload.
        messages.getChildAt(1).findViewById(R.id.checkDelete).performClick();
        detail.findViewById(R.id.lebo_tittle_leftText).performClick();
        detail.findViewById(R.id.but).performClick();
        waitFor(() -> rows(messages) == 4);
        assertEquals(4L, stored(120301));
    }

    /** Drags the list down past its threshold and lets go, which refreshes it. */
    static void pull(ListView list) {
        // All events share one down time, as one gesture needs. y goes 10, 200, 400 at x 100, a
        // 390-pixel drag before release.
        long t = SystemClock.uptimeMillis();
        for (int[] move : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, move[0], 100, move[1], 0));
        }
    }

    /** The messages of one type, opened as the message list opens them. */
    static MessageDetailActivity detail(int typecode) {
        // The typecode extra picks which type of messages the detail lists.
        return Robolectric.buildActivity(MessageDetailActivity.class, new Intent().putExtra("typecode", typecode)).setup().get();
    }

    @Test
    public void messageTicksStayOnTheRowsTicked() {
        logInToMain();
        MessageDetailActivity detail = detail(120301);
        ListView messages = detail.findViewById(R.id.ac_messagedetail_list);
        waitFor(() -> rows(messages) == 20);
        done(detail);
        // A null convertView gives a fresh row view for position 1.
        View ticked = messages.getAdapter().getView(1, null, messages);
        ticked.findViewById(R.id.checkDelete).performClick();
        // The last position is the 查看更多 footer.
        messages.getAdapter().getView(messages.getCount() - 1, null, messages).performClick();
        waitFor(() -> rows(messages) == 25);
        // a row that load-more brought, drawn in the view of the ticked one
        assertFalse(((CheckBox) messages.getAdapter().getView(21, ticked, messages).findViewById(R.id.checkDelete)).isChecked());

        settle();
        Store.Msg arrived = new Store.Msg();
        arrived.id = "m1-0";
        arrived.shopid = "1";
        arrived.typecode = 120301;
        arrived.time = System.currentTimeMillis();
        // m1-0 is newer than all the others, so after the refresh it must appear at position 1.
        server.getStore().messages.add(arrived);
        pull(messages);
        waitFor(() -> rows(messages) == 20 && "m1-0".equals(((MaseegeModel) messages.getItemAtPosition(1)).id));
        detail.findViewById(R.id.but).performClick();
        waitForToast("请选择您需要删除的记录后操作");
        // The refresh cleared the tick, so delete only toasts and nothing is removed: 25 + 1 = 26
        // stored.
        assertEquals(26L, stored(120301));
    }

    @Test
    public void messageDetailOutlastsFailedLoads() throws Exception {
        logInToMain();
        settle();
        server.stop();
        // With the server down, the first load fails and the indent_gain_fail toast shows.
        MessageDetailActivity detail = detail(120301);
        ListView messages = detail.findViewById(R.id.ac_messagedetail_list);
        waitForToast(detail.getString(R.string.indent_gain_fail));
        done(detail);
        detail.findViewById(R.id.lebo_tittle_leftText).performClick();
        detail.findViewById(R.id.but).performClick();
        // Select-all and delete on an empty list still only toast, and the toast is already there
        // right after the click.
        assertEquals("请选择您需要删除的记录后操作", ShadowToast.getTextOfLatestToast());

        // The server comes back on the same port, so the client's base still reaches it.
        server = BackendServer.start(8091, null);
        pull(messages);
        waitFor(() -> rows(messages) == 20);
        TextView more = (TextView) messages.getAdapter().getView(messages.getCount() - 1, null, messages);
        server.stop();
        // The server is down for this load-more; the footer must go back to 查看更多 when the request
        // fails.
        more.performClick();
        waitFor(() -> "查看更多".equals(more.getText().toString()));
        server = BackendServer.start(8091, null);
        more.performClick();
        waitFor(() -> rows(messages) == 25);
        // The retried page continues right after the first 20, so position 21 is m1-21, with no
        // rows lost or repeated.
        assertEquals("m1-21", ((MaseegeModel) messages.getItemAtPosition(21)).id);
    }

    /** Presses the key with this label on the plate keyboard, as the keyboard view reports it. */
    static void press(KeyboardView keys, String label) {
        // getOnKeyboardActionListener is protected on KeyboardView, so it is called by reflection.
        KeyboardView.OnKeyboardActionListener listener = ReflectionHelpers.callInstanceMethod(keys, "getOnKeyboardActionListener");
        for (Keyboard.Key key : keys.getKeyboard().getKeys()) {
            if (label.equals(String.valueOf(key.label))) {
                // codes[0] is the key's main code; the whole array is passed as the keyboard view
                // would pass it.
                listener.onKey(key.codes[0], key.codes);
                return;
            }
        }
        // No key carries that label on the current keyboard.
        throw new AssertionError("no key " + label);
    }

    /** Logs in on the login screen this intent opens, once its version answer has set the client up. */
    static MainActivity logInAt(Intent intent, String name, String password) {
        LogInActivity login = Robolectric.buildActivity(LogInActivity.class, intent).setup().get();
        // The expected base is the current API server address followed by /api/lbrest/.
        String base = AppApplication.getApiSvr() + "/api/lbrest/";
        // The login screen's version answer may rebuild the client, so typing waits until the
        // client uses this base.
        waitFor(() -> BaseClient.getDefaultClient(login).baseUrl().toString().equals(base));
        type(login, R.id.editLoginUserName, name);
        type(login, R.id.editLoginPassword, password);
        return open(login, login.findViewById(R.id.btnLogin), MainActivity.class).get();
    }

    @Test
    public void settingsSavePlatePrefixAndFlagAndSwitchServer() {
        MainActivity main = logInToMain();
        SettingActivity settings = fromTab(main, R.id.fg_my_relaSetting, SettingActivity.class).get();
        // The default plate prefix is split over two views, read here as one string.
        assertEquals("湘A", text(settings, R.id.ac_setting_city) + text(settings, R.id.ac_setting_province));
        settings.findViewById(R.id.ac_setting_defaultCar).performClick();
        PopupWindow keyboard = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        KeyboardView keys = keyboard.getContentView().findViewById(R.id.keyboard_view);
        // The first key picks the province and the second the letter; after that the popup closes
        // by itself.
        press(keys, "粤");
        press(keys, "B");
        assertFalse(keyboard.isShowing());
        assertEquals("粤B", text(settings, R.id.ac_setting_city) + text(settings, R.id.ac_setting_province));
        // The prefix is saved and also shows on the coupon tab of MainActivity.
        assertEquals("粤B", AppApplication.loadLeboPid(settings));
        assertEquals("粤B", text(main, R.id.fg_coupon_plate));

        Switch flag = settings.findViewById(R.id.ac_setting_switch);
        assertTrue(flag.isChecked());
        flag.performClick();
        assertFalse(AppApplication.loadShowFlag(settings));
        // The flag starts on; turning it off saves false and hides the domainName row.
        assertEquals(View.GONE, settings.findViewById(R.id.ac_setting_domainName).getVisibility());

        PersonalInformationActivity info = fromTab(main, R.id.fg_my_relaInfo, PersonalInformationActivity.class).get();
        info.findViewById(R.id.ac_person_exitLogin).performClick();
        // debug01 is logged in from the logout's own intent so that the login screen gets whatever
        // that intent carries; this account has the server-switching row.
        MainActivity debug = logInAt(shadowOf(info).getNextStartedActivity(), "debug01", "123456");
        // Each tap on domainName moves to the next entry: the plain base, then /debug, then the
        // plain base again.
        String[] servers = {"http://127.0.0.1:8091", "http://127.0.0.1:8091/debug", "http://127.0.0.1:8091"};
        for (int i = 0; i < 2; i++) {
            settings = fromTab(debug, R.id.fg_my_relaSetting, SettingActivity.class).get();
            assertEquals(servers[i], text(settings, R.id.ac_setting_Name));
            settings.findViewById(R.id.ac_setting_domainName).performClick();
            assertEquals(servers[i + 1], AppApplication.getApiSvr());
            // Switching the server finishes MainActivity and starts a login screen, whose intent
            // the next logInAt replays.
            assertTrue(debug.isFinishing());
            debug = logInAt(shadowOf(settings).getNextStartedActivity(), "debug01", "123456");
        }
    }

    @Test
    public void feedbackIsStoredAsAnOpinion() {
        MainActivity main = logInToMain();
        FeedBackActivity feedback = fromTab(main, R.id.fg_my_relaFeedBack, FeedBackActivity.class).get();
        type(feedback, R.id.ac_feedbook_edt, "  ");
        feedback.findViewById(R.id.but).performClick();
        waitForToast("你还未输入反馈的内容哦！");
        // A blank entry is refused and nothing is stored.
        assertTrue(server.getStore().opinions.isEmpty());
        type(feedback, R.id.ac_feedbook_edt, "希望能按月查看统计");
        feedback.findViewById(R.id.but).performClick();
        waitForToast("反馈成功");
        assertTrue(feedback.isFinishing());
        Map<String, String> opinion = server.getStore().opinions.get(0);
        // The server keeps the content, shopid 1, the shop's phone number and the type 商家端.
        assertEquals("希望能按月查看统计|1|13800138001|商家端", opinion.get("content") + "|" + opinion.get("shopid") + "|" + opinion.get("phoneno") + "|" + opinion.get("type"));
    }
}
