/*
 * A bottom popup for choosing a renewal length in months with plus and minus buttons, passing the
 * chosen count to RenewListener on confirm. The constructor shows the window, binds the views in
 * initViews, then dims the activity to 0.6 alpha, and the dismiss listener restores full alpha.
 * renewMonths holds the current count and is copied into monthsText after every change; confirm
 * reads the number back from that text.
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
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rennevel.lebobussiness.R;
import com.rennevel.lebobussiness.util.DialogUtils;

/**
 * 续费时长选择popupwindow
 * 
 *         interface RenewListener 	时长确定的回调 int 订阅的月数
 */
public class RenewPopupWindow extends PopupWindow implements
        View.OnClickListener {

    /**
     * The initial 6 is always overwritten by the constructor argument.
     */
    private int renewMonths = 6;

    private ImageButton closeButton;
    private TextView okButton, monthsText;
    private ImageButton addButton, minusButton;
    private RenewListener listener;
    private View contentView;
    private Activity activity;

    public RenewPopupWindow(final Activity activity, View parentView,
            int renewMonths, RenewListener listener) {
        // The starting value is not clamped, so a value below 6 or above 99 is shown as given
        // until a button changes it.
        this.renewMonths = renewMonths;
        this.activity = activity;

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        setAnimationStyle(R.style.PopuWindowStylr);
        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));

        this.listener = listener;

        contentView = LayoutInflater.from(activity).inflate(
                R.layout.popuwindow_renewtime, null);
        setContentView(contentView);

        setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Outside touches are consumed here, so they never reach PopupWindow's own outside
                // handling.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    return true;
                }
                return false;
            }
        });

        // The window is shown before initViews runs, so the count text and button listeners are
        // set on a popup that is already visible.
        showAtLocation(parentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        initViews();

        setWindowAlpha(0.6f, activity);

        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha((float) 1.0, activity);
            }
        });
    }

    public void initViews() {
        closeButton = (ImageButton) contentView
                .findViewById(R.id.popu_renew_iamgeBut);

        monthsText = (TextView) contentView
                .findViewById(R.id.popu_renew_buySize);
        monthsText.setText("" + renewMonths);

        addButton = (ImageButton) contentView
                .findViewById(R.id.popu_renew_ImgBtAdd);
        minusButton = (ImageButton) contentView
                .findViewById(R.id.popu_renew_ImgBtCencl);
        okButton = (TextView) contentView.findViewById(R.id.popu_renew_tvOk);

        closeButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        minusButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

    }

    public void setWindowAlpha(float alpha, Activity activity) {
        WindowManager.LayoutParams layoutParams = activity.getWindow()
                .getAttributes();
        layoutParams.alpha = alpha;
        activity.getWindow().setAttributes(layoutParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.popu_renew_iamgeBut:
            dismiss();
            break;
        case R.id.popu_renew_ImgBtCencl:// 减少
            // Minus lowers the count only while it is above 6: 7 becomes 6, and the next press
            // only shows the minimum-length toast. A value below 6 shows the same toast and cannot
            // be lowered.
            if (renewMonths > 6) {
                renewMonths--;
                monthsText.setText("" + renewMonths);
            } else if (renewMonths == 6) {
			     DialogUtils.showToast(activity, "最小续费时长为6个月");
            } else {
			     DialogUtils.showToast(activity, "最小续费时长为6个月");
            }
            break;
        case R.id.popu_renew_ImgBtAdd:// 增加
            // Plus raises the count up to 99: 98 becomes 99, and a further press only shows the
            // limit toast.
            if (renewMonths < 99) {
                renewMonths++;
                monthsText.setText("" + renewMonths);
            } else {
			     DialogUtils.showToast(activity, "您已达到最大限额");
            }
            break;
        case R.id.popu_renew_tvOk:
            // The text always holds the last value written from renewMonths, so parsing it returns
            // the current count.
            listener.onRenewConfirmed(Integer.valueOf(monthsText.getText().toString()));
            dismiss();
            break;
        }

    }


     /** 续费时长popWindow回调 */
     public interface RenewListener {
        void onRenewConfirmed(int months);
    }
}
