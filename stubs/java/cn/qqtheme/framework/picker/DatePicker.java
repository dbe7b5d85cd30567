package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.DatePickerDialog;

import java.util.Calendar;

/**
 * Stand-in for the AndroidPicker library's DatePicker (year, month, day): shows the framework's
 * DatePickerDialog within the range and gives the listener "yyyy", "MM", "dd".
 */
public class DatePicker extends WheelPicker {
    private Calendar rangeStart;
    private Calendar rangeEnd;
    private Calendar selected;
    private OnYearMonthDayPickListener listener;

    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }

    public DatePicker(Activity activity) {
        super(activity);
    }

    public void setUseWeight(boolean useWeight) {
        // Only the wheel's look: the framework dialog lays itself out.
    }

    public void setTopPadding(int topPadding) {
        // Only the wheel's look.
    }

    public void setResetWhileWheel(boolean resetWhileWheel) {
        // Only the wheel's behaviour while scrolling; the framework dialog has no such wheels.
    }

    public void setRangeStart(int year, int month, int day) {
        rangeStart = date(year, month, day);
    }

    public void setRangeEnd(int year, int month, int day) {
        rangeEnd = date(year, month, day);
    }

    public void setSelectedItem(int year, int month, int day) {
        selected = date(year, month, day);
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        showDate(selected, rangeStart, rangeEnd, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(android.widget.DatePicker view, int year, int month, int dayOfMonth) {
                if (listener != null)
                    listener.onDatePicked(pad(year, 4), pad(month + 1, 2), pad(dayOfMonth, 2));
            }
        });
    }
}
