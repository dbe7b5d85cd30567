/*
 * Title bar that inflates lebo_spinner_tittle_bar into itself and drives three areas: a left image
 * button, a right text button, and a centre that shows either a spinner or a fixed title. Callers
 * configure it after construction. The button setters also make their buttons visible, setTvTitle
 * swaps the spinner out for the title, and setSpinnerData and setCenterSpinnerListener fill and
 * watch the spinner.
 */
package com.rennevel.lebobussiness.componets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.rennevel.lebobussiness.R;

import java.util.List;

/**
 * 带下拉框的标题栏：左边按钮，中间停车场下拉框（或固定标题），右边文字按钮。
 */
public class LEBOSpinnerTittleBar extends RelativeLayout {
    private ImageButton btnLeft;//左边按钮
    private TextView btnRight;//右边文字按钮
    private TextView tvTitle;//固定标题
    private Spinner spinner;//中间下拉框

    public LEBOSpinnerTittleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot true the layout's views become children of this bar, which is why the
        // lookups below can run on this view; findViewById gives null for any id the layout lacks.
        LayoutInflater.from(context).inflate(R.layout.lebo_spinner_tittle_bar, this, true);
        btnLeft = (ImageButton) findViewById(R.id.lebo_spinner_btnLeft);
        btnRight = (TextView) findViewById(R.id.lebo_spinner_btnRight);
        tvTitle = (TextView) findViewById(R.id.lebo_spinner_tvTitle);
        spinner = (Spinner) findViewById(R.id.lebo_spinner_spinner);
    }

    public void setBtnLeftImage(int resId) {
        btnLeft.setImageResource(resId);
        // Showing the button is tied to giving it an image, and no setter here hides it again.
        btnLeft.setVisibility(View.VISIBLE);
    }

    public void setLeftBtnListener(View.OnClickListener listener) {
        btnLeft.setOnClickListener(listener);
    }

    public void setBtnRightText(String text) {
        btnRight.setText(text);
        btnRight.setVisibility(View.VISIBLE);
    }

    public void setRightBtnListener(View.OnClickListener listener) {
        btnRight.setOnClickListener(listener);
    }

    /**
     * A fixed title takes the place of the spinner.
     */
    public void setTvTitle(String title) {
        tvTitle.setText(title);
        tvTitle.setVisibility(View.VISIBLE);
        // GONE rather than INVISIBLE, so the spinner gives up its space to the title; nothing in
        // this class shows the spinner again.
        spinner.setVisibility(View.GONE);
    }

    /**
     * One entry per name, in list order; the first is selected.
     */
    public void setSpinnerData(List<String> data) {
        // Closed rows use lebo_spinner_item and the open list uses the platform dropdown row;
        // setting a new adapter replaces any earlier entries.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.lebo_spinner_item, data);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    public void setCenterSpinnerListener(AdapterView.OnItemSelectedListener listener) {
        spinner.setOnItemSelectedListener(listener);
    }
}
