/*
 * Subclasses share the activity and the outside-touch flag kept here, and build dates with a
 * one-based month through date(); pad gives fixed-width digits, so pad(7, 2) gives "07".
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.DatePickerDialog;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Stand-in for the AndroidPicker library's common picker base: instead of its wheel dialog, the
 * pickers show the Android framework's own dialogs and hand the choice on as zero-padded text.
 */
public abstract class WheelPicker {
    protected final Activity activity;
    protected boolean canceledOnTouchOutside = true;

    WheelPicker(Activity activity) {
        this.activity = activity;
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    public abstract void show();

    static Calendar date(int year, int month, int day) {
        return new GregorianCalendar(year, month - 1, day);
    }

    static String pad(int value, int digits) {
        return String.format(Locale.US, "%0" + digits + "d", value);
    }

    /**
     * Shows a date dialog on selected (today when unset). The range is applied only when it is
     * consistent: an end before the start is left out.
     */
    void showDate(Calendar selected, Calendar start, Calendar end, DatePickerDialog.OnDateSetListener listener) {
        Calendar c = selected != null ? selected : Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(activity, listener,
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        boolean consistent = start == null || end == null || !start.after(end);
        if (consistent && start != null)
            dialog.getDatePicker().setMinDate(start.getTimeInMillis());
        if (consistent && end != null)
            dialog.getDatePicker().setMaxDate(end.getTimeInMillis());
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
    }
}
