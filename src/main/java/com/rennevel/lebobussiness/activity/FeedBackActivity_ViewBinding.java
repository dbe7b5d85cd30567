/*
 * Fills FeedBackActivity's three bound fields from an inflated view and clears them on unbind.
 * Each lookup throws if its id is missing or the view is of another class. A second unbind throws
 * because target is already null.
 */
package com.rennevel.lebobussiness.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rennevel.lebobussiness.R;
import com.rennevel.lebobussiness.componets.LEBOTittleBar;

public class FeedBackActivity_ViewBinding implements Unbinder {
  private FeedBackActivity target;

  public FeedBackActivity_ViewBinding(FeedBackActivity target, View source) {
    this.target = target;

    target.tittleBar = Utils.findRequiredViewAsType(source, R.id.tittleBar, "field 'tittleBar'", LEBOTittleBar.class);
    target.edt = Utils.findRequiredViewAsType(source, R.id.ac_feedbook_edt, "field 'edt'", EditText.class);
    target.but = Utils.findRequiredViewAsType(source, R.id.but, "field 'but'", Button.class);
  }

  @Override
  public void unbind() {
    FeedBackActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before clearing the fields is what makes the repeat-call check above work.
    this.target = null;

    target.tittleBar = null;
    target.edt = null;
    target.but = null;
  }
}
