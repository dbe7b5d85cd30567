package com.rennevel.lebobussiness;

import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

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

    @Test
    public void findsParkedCarByPlate() {
        main = logInToMain();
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
}
