/*
 * Wraps toast, date picker and option picker widgets so that callers receive the chosen value as a
 * plain string through a callback interface.
 */
package com.rennevel.lebobussiness.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.widget.Toast;

/**
 * 日期、选项选择器与提示工具
 */

public class DialogUtils {

    public interface OnDateSelectedListener {
        void onDateSelected(String date);
    }

    public interface OnOptionSelectedListener {
        void onOptionSelected(String option);
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showDatePicker(final Activity activity, final OnDateSelectedListener listener) {
        cn.qqtheme.framework.picker.DatePicker picker = new cn.qqtheme.framework.picker.DatePicker(activity);
        picker.setCanceledOnTouchOutside(true);
        picker.setUseWeight(true);
        picker.setTopPadding(cn.qqtheme.framework.util.ConvertUtils.toPx(activity, 10.0F));

        picker.setRangeEnd(2088, 8, 88);
        picker.setRangeStart(2000, 8, 88);
        // Presets the wheels to today; each getTodayParts call formats the current date again and
        // returns zero-padded strings that parseInt accepts.
        picker.setSelectedItem(
                Integer.parseInt(DateUtils.getTodayParts()[0]),
                Integer.parseInt(DateUtils.getTodayParts()[1]),
                Integer.parseInt(DateUtils.getTodayParts()[2])
        );
        picker.setResetWhileWheel(false);
        picker.setOnDatePickListener(new cn.qqtheme.framework.picker.DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                // Joins the picked parts with hyphens, e.g. 2018, 01 and 05 give 2018-01-05;
                // listener must be non-null because it is called directly.
                String dateTimeMerge = year + "-" + month + "-" + day;
                listener.onDateSelected(dateTimeMerge);
            }
        });
        picker.show();
    }

    public static void showOptionPicker(final Activity activity, String[] options, final OnOptionSelectedListener listener) {
        cn.qqtheme.framework.picker.OptionPicker picker = new cn.qqtheme.framework.picker.OptionPicker(activity, options);
        // Touching outside does not dismiss this picker, unlike the date picker.
        picker.setCanceledOnTouchOutside(false);
        picker.setDividerRatio(0f);
        picker.setShadowColor(Color.WHITE, 40);
        // Preselects index 1, the second entry.
        picker.setSelectedIndex(1);
        picker.setCycleDisable(true);
        picker.setTextSize(14);
        picker.setOnOptionPickListener(new cn.qqtheme.framework.picker.OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(int index, String option) {
                // Only the option text reaches the listener; the index is dropped.
                listener.onOptionSelected(option);
            }
        });
        picker.show();
    }
}
