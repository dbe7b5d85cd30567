package com.rennevel.lebobussiness.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.widget.Toast;

/**
 * 日期、选项选择器与提示工具
 */

public class DialogUtils {

    /**
     * Callbacks that receive the user's choice as text.
     */
    public interface OnDateSelectedListener {
        void onDateSelected(String date);
    }

    public interface OnOptionSelectedListener {
        void onOptionSelected(String option);
    }

    /**
     * Short-duration toast.
     */
    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens a date picker that starts on today's date. The chosen date reaches the listener as
     * year, month and day joined with "-".
     */
    public static void showDatePicker(final Activity activity, final OnDateSelectedListener listener) {
        cn.qqtheme.framework.a.a_2 picker = new cn.qqtheme.framework.a.a_2(activity);
        picker.d(true);
        picker.a(true);
        picker.c(cn.qqtheme.framework.c.a_2.a(activity, 10.0F));

        picker.d(2088, 8, 88);
        picker.c(2000, 8, 88);
        // getTodayParts gives zero-padded strings, and parseInt turns "08" into 8.
        picker.e(
                Integer.parseInt(DateUtils.getTodayParts()[0]),
                Integer.parseInt(DateUtils.getTodayParts()[1]),
                Integer.parseInt(DateUtils.getTodayParts()[2])
        );
        picker.b(false);
        picker.a(new cn.qqtheme.framework.a.a_2.c() {
            @Override
            public void a(String year, String month, String day) {
                String dateTimeMerge = year + "-" + month + "-" + day;
                listener.onDateSelected(dateTimeMerge);
            }
        });
        picker.l();
    }

    /**
     * The listener gets only the chosen option string. The index is not passed on.
     */
    public static void showOptionPicker(final Activity activity, String[] options, final OnOptionSelectedListener listener) {
        cn.qqtheme.framework.a.c picker = new cn.qqtheme.framework.a.c(activity, options);
        picker.d(false);
        picker.a(0f);
        picker.c(Color.WHITE, 40);
        picker.a(1);
        picker.c(true);
        picker.b(14);
        picker.a(new cn.qqtheme.framework.a.c.a_2() {
            @Override
            public void a(int i, String s) {
                listener.onOptionSelected(s);
            }
        });
        picker.l();
    }
}
