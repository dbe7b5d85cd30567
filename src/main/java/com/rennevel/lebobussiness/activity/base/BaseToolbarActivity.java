/*
 * Base for activities with a toolbar. setContentView wraps the layout in a ToolbarLayout, installs
 * its Toolbar as the support action bar with the app's title style, and hands it to initToolbar
 * for per-screen setup. onResume locks the screen to portrait before the base resume runs.
 */
package com.rennevel.lebobussiness.activity.base;

import android.content.pm.ActivityInfo;
import android.support.v7.widget.Toolbar;

import com.rennevel.lebobussiness.R;

public abstract class BaseToolbarActivity extends BaseActivity {

    private Toolbar toolbar;
    private ToolbarLayout layout;

    public abstract void initToolbar(Toolbar toolbar);

    @Override
    protected void onResume() {
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
    }

    @Override
    public void setContentView(int layoutResID) {
        layout = new ToolbarLayout(this, layoutResID);
        toolbar = layout.getToolbar();
        // Calls the View overload, not this int overload, so the call does not recurse.
        setContentView(layout.getContainer());
        setSupportActionBar(toolbar);
        toolbar.setTitleTextAppearance(this, R.style.ToolBarTitle_Style);
        initToolbar(toolbar);
    }
}
