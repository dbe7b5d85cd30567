/*
 * Builds a full-size FrameLayout holding an inflated content layout with the toolbar layout added
 * after it, so the toolbar is drawn on top. The content gets a top margin equal to the theme's
 * actionBarSize unless windowActionBarOverlay is true, so it starts below the toolbar. The
 * constructor's order matters, because the frame must exist before content and toolbar are added
 * to it.
 */
package com.rennevel.lebobussiness.activity.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.rennevel.lebobussiness.R;

public class ToolbarLayout {

    private LayoutInflater inflater;
    private Context context;
    private FrameLayout frameLayout;
    private Toolbar toolbar;
    private View contentView;
    /**
     * Index order matters: getBoolean(0) reads windowActionBarOverlay and getDimension(1) reads
     * actionBarSize, in pixels.
     */
    private static int[] styleAttrs = {R.attr.windowActionBarOverlay, R.attr.actionBarSize};

    public ToolbarLayout(Context context, int layoutResId) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        createFrame();
        addContent(layoutResId);
        findToolbar();
    }

    private void addContent(int layoutResId) {
        // Inflated without a parent, so the layout's own root params are dropped and contentParams
        // is used instead.
        contentView = inflater.inflate(layoutResId, null);
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        TypedArray a = context.getTheme().obtainStyledAttributes(styleAttrs);
        boolean overlay = a.getBoolean(0, false);
        int actionBarSize = (int) a.getDimension(1, (int) context.getResources().getDimension(R.dimen.abc_action_bar_default_height_materialS));
        a.recycle();

        contentParams.topMargin = overlay ? 0 : actionBarSize;
        frameLayout.addView(contentView, contentParams);
    }

    private void createFrame() {
        frameLayout = new FrameLayout(context);
        ViewGroup.LayoutParams frameParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        frameLayout.setLayoutParams(frameParams);
    }

    private void findToolbar() {
        // With frameLayout as root, the toolbar is attached and inflate returns the frame itself,
        // so findViewById searches the whole frame.
        View view = inflater.inflate(R.layout.toolbar, frameLayout);
        toolbar = (Toolbar) view.findViewById(R.id.id_tool_bar);
    }

    public FrameLayout getContainer() {
        return frameLayout;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }
}
