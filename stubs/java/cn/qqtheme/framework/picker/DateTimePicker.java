/*
 * Setters store date bounds, a preselected moment, minute-of-day time bounds and the listener.
 * show() opens the date dialog through WheelPicker.showDate, and only a set date opens the time
 * dialog, which starts at the preselected time or the current one. Bounds whose start comes after
 * their end are ignored.
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Stand-in for the AndroidPicker library's DateTimePicker: shows the framework's
 * DatePickerDialog, then its TimePickerDialog (24-hour in mode 3), and gives the listener
 * "yyyy", "MM", "dd", "HH", "mm". A chosen time outside the time range is moved to its nearest end.
 */
public class DateTimePicker extends WheelPicker {
    private static final int HOUR_24 = 3;

    private final int mode;
    private Calendar dateStart;
    private Calendar dateEnd;
    private Calendar selected;
    private int timeStart = 0;
    private int timeEnd = 23 * 60 + 59;
    private OnYearMonthDayTimePickListener listener;

    public interface OnYearMonthDayTimePickListener {
        void onDateTimePicked(String year, String month, String day, String hour, String minute);
    }

    public DateTimePicker(Activity activity, int mode) {
        super(activity);
        this.mode = mode;
    }

    public void setDateRangeStart(int year, int month, int day) {
        dateStart = date(year, month, day);
    }

    public void setDateRangeEnd(int year, int month, int day) {
        dateEnd = date(year, month, day);
    }

    public void setTimeRangeStart(int hour, int minute) {
        timeStart = hour * 60 + minute;
    }

    public void setTimeRangeEnd(int hour, int minute) {
        timeEnd = hour * 60 + minute;
    }

    public void setSelectedItem(int year, int month, int day, int hour, int minute) {
        selected = new GregorianCalendar(year, month - 1, day, hour, minute);
    }

    public void setOnDateTimePickListener(OnYearMonthDayTimePickListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        showDate(selected, dateStart, dateEnd, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(android.widget.DatePicker view, final int year, final int month, final int dayOfMonth) {
                Calendar c = selected != null ? selected : Calendar.getInstance();
                TimePickerDialog dialog = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        int time = hourOfDay * 60 + minute;
                        if (timeStart <= timeEnd)
                            time = Math.max(timeStart, Math.min(timeEnd, time));
                        if (listener != null)
                            listener.onDateTimePicked(pad(year, 4), pad(month + 1, 2), pad(dayOfMonth, 2),
                                    pad(time / 60, 2), pad(time % 60, 2));
                    }
                }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), mode == HOUR_24);
                dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
                dialog.show();
            }
        });
    }
}
