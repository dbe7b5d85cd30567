/*
 * Generic title bar that inflates lebo_tittle_bar into itself and holds five children: image
 * buttons at both ends, text views beside them, and a centre title. Each setter works on one
 * child. The image and text setters also decide visibility, so passing 0 or empty text is how an
 * element is hidden. Listeners and enabled state are set separately and can be set in any order.
 */
package com.rennevel.lebobussiness.componets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennevel.lebobussiness.R;

/**
 * 标题栏：左边按钮或文字，中间标题，右边文字或按钮。按钮和文字在设置之前都不显示。
 */
public class LEBOTittleBar extends RelativeLayout {
    private ImageButton leftBtn;//左边按钮
    private TextView leftText;//左边文字
    private TextView tittle;//标题
    private TextView rightText;//右边文字
    private ImageButton rightBtn;//右边按钮

    public LEBOTittleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot true the views become children of this bar, so the lookups that follow
        // search this view.
        LayoutInflater.from(context).inflate(R.layout.lebo_tittle_bar, this, true);
        leftBtn = (ImageButton) findViewById(R.id.lebo_tittle_leftBtn);
        leftText = (TextView) findViewById(R.id.lebo_tittle_leftText);
        tittle = (TextView) findViewById(R.id.lebo_tittle_tittle);
        rightText = (TextView) findViewById(R.id.lebo_tittle_rightText);
        rightBtn = (ImageButton) findViewById(R.id.lebo_tittle_rightBtn);
    }

    public void setTittle(String text) {
        tittle.setText(text);
    }

    /**
     * 0 hides the button.
     */
    public void setLeftBtnImgResource(int resId) {
        // A resource id of 0 is never a real resource, so it doubles as the hide signal; calling
        // this with 0 after an icon was shown removes the button from the layout.
        if (resId == 0) {
            leftBtn.setVisibility(View.GONE);
        } else {
            leftBtn.setImageResource(resId);
            leftBtn.setVisibility(View.VISIBLE);
        }
    }

    public void setLeftBtnListener(View.OnClickListener listener) {
        leftBtn.setOnClickListener(listener);
    }

    /**
     * false keeps the left button from taking clicks until it is set back to true.
     */
    public void setLeftBtnClick(boolean click) {
        // Disabling only blocks clicks; the listener from setLeftBtnListener stays attached and
        // acts again once the button is enabled.
        leftBtn.setEnabled(click);
    }

    /**
     * null or "" hides the left text.
     */
    public void setLeftText(String text) {
        leftText.setText(text);
        // TextUtils.isEmpty treats both null and "" as empty; the text is set before visibility is
        // decided, so getText always matches the last call.
        leftText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public void setLeftTextClick(boolean click) {
        leftText.setEnabled(click);
    }

    public void setLeftTextListener(View.OnClickListener listener) {
        leftText.setOnClickListener(listener);
    }

    /**
     * null or "" hides the right text.
     */
    public void setRightText(String text) {
        rightText.setText(text);
        rightText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * The text last set, "" when none.
     */
    public String getRightText() {
        // Reads the view itself rather than a copy kept by this class; TextView stores a null text
        // as empty, so this never returns null.
        return rightText.getText().toString();
    }

    /**
     * Takes a colour resource id, e.g. R.color.white.
     */
    public void setRightTextColor(int colorRes) {
        // The argument goes through getResources().getColor, so passing a raw ARGB value instead
        // of a resource id fails the lookup.
        rightText.setTextColor(getResources().getColor(colorRes));
    }

    public void setRightTextListener(View.OnClickListener listener) {
        rightText.setOnClickListener(listener);
    }

    /**
     * 0 hides the button.
     */
    public void setRightBtnImgResource(int resId) {
        if (resId == 0) {
            rightBtn.setVisibility(View.GONE);
        } else {
            rightBtn.setImageResource(resId);
            rightBtn.setVisibility(View.VISIBLE);
        }
    }

    public void setRightBtnListener(View.OnClickListener listener) {
        rightBtn.setOnClickListener(listener);
    }
}
