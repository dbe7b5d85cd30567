/*
 * show() opens a single-choice dialog with selectedIndex checked. Each tap closes it before
 * reporting, so there is one pick per show.
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Stand-in for the AndroidPicker library's OptionPicker: shows the options in a framework
 * AlertDialog list and gives the listener the tapped index and text.
 */
public class OptionPicker extends WheelPicker {
    private final String[] items;
    private int selectedIndex;
    private OnOptionPickListener listener;

    public interface OnOptionPickListener {
        void onOptionPicked(int index, String item);
    }

    public OptionPicker(Activity activity, String[] items) {
        super(activity);
        this.items = items;
    }

    public void setDividerRatio(float ratio) {
        // Only the wheel's look.
    }

    public void setShadowColor(int color, int alpha) {
        // Only the wheel's look.
    }

    public void setCycleDisable(boolean cycleDisable) {
        // Only the wheel's scrolling; a list does not cycle.
    }

    public void setTextSize(int textSize) {
        // Only the wheel's look.
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public void setOnOptionPickListener(OnOptionPickListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setSingleChoiceItems(items, selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null)
                            listener.onOptionPicked(which, items[which]);
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
    }
}
