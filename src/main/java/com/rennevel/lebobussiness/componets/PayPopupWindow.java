/*
 * A centered popup that shows an amount and lets the user pick one of two payment options,
 * reporting "1" or "2" to PayTypeListener when the confirm button is pressed. The constructor
 * configures, wires and shows the window in one pass, so creating an instance is enough to display
 * it over mainView. While it is open the activity window is dimmed to 0.6 alpha, and the dismiss
 * listener restores 1.0, so each way of closing goes through dismiss.
 */
package com.rennevel.lebobussiness.componets;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rennevel.lebobussiness.AppApplication;
import com.rennevel.lebobussiness.R;

/**
 * 支付方式popupwindow
 *         interface PayTypeListener 	支付方式选择  "1"：微信支付    "2": 支付宝支付
 */
public class PayPopupWindow extends PopupWindow {

    public PayPopupWindow(final Activity activity, View mainView,
                          double amount, final PayTypeListener listener) {
        View contentView = LayoutInflater.from(activity).inflate(
                R.layout.window_pay, null);

        setContentView(contentView);
        // Division comes before multiplication, so the width is four fifths of the screen after
        // truncation: 1083 / 5 = 216, and 216 * 4 = 864.
        setWidth(AppApplication.screenWidth / 5 * 4);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.PopuWindowStylr);
        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
        setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes touches outside the popup, so PopupWindow's own outside
                // handling never sees them; every other event passes through.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    return true;
                }
                return false;
            }
        });
        // Dimming happens before the dismiss listener is registered, and that listener is the only
        // place the alpha is restored.
        setWindowAlpha(0.6f, activity);
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha((float) 1.0, activity);
            }
        });
        contentView.findViewById(R.id.popu_imageBut).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
        ((TextView) (contentView.findViewById(R.id.popu_pay_money)))
                .setText("¥ " + amount);

        // pay type

        final CheckBox check_weixin = (CheckBox) contentView
                .findViewById(R.id.check_weixin);
        final CheckBox check_alin = (CheckBox) contentView
                .findViewById(R.id.check_alin);


        // Tapping a row checks its box and clears the other, so the rows behave like a two-option
        // radio group.
        contentView.findViewById(R.id.paySelectrl1).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        check_weixin.setChecked(true);
                        check_alin.setChecked(false);
                    }
                });
        contentView.findViewById(R.id.paySelectrl2).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        check_weixin.setChecked(false);
                        check_alin.setChecked(true);
                    }   
                });

        contentView.findViewById(R.id.but).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Each checked box triggers its own code, "1" for check_weixin and "2" for
                        // check_alin, and the listener runs before the popup is dismissed.
                        if (check_weixin.isChecked()) {
                            listener.onPayTypeSelected("1");
                        }
                        if (check_alin.isChecked()) {
                            listener.onPayTypeSelected("2");
                        }
                        dismiss();
                    }
                });
        // The first option is preselected, so confirming without touching a row reports "1".
        check_weixin.setChecked(true);
        // The popup is shown only after all listeners are wired.
        showAtLocation(mainView, Gravity.CENTER, 0, 0);
    }

    /**
     * This changes the alpha of the whole activity window, not the popup's.
     */
    public void setWindowAlpha(float alpha, Activity activity) {
        WindowManager.LayoutParams layoutParams = activity.getWindow()
                .getAttributes();
        layoutParams.alpha = alpha;
        activity.getWindow().setAttributes(layoutParams);
    }

    public interface PayTypeListener {
        void onPayTypeSelected(String payTypeNumber);
    }
}
