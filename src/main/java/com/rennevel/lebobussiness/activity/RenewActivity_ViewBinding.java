/*
 * Connects RenewActivity's nine view fields to views inside source by resource id, and clears them
 * later. The constructor assigns all nine fields. unbind sets the same nine back to null and works
 * once per instance.
 */
package com.rennevel.lebobussiness.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rennevel.lebobussiness.R;
import com.rennevel.lebobussiness.componets.LEBOTittleBar;

public class RenewActivity_ViewBinding implements Unbinder {
  private RenewActivity target;

  /**
   * findRequiredViewAsType throws if an id is absent from source or its view has another type, so
   * the layout must contain all nine ids. The quoted string names the field in that error.
   */
  public RenewActivity_ViewBinding(RenewActivity target, View source) {
    this.target = target;

    target.tittleBar = Utils.findRequiredViewAsType(source, R.id.tittleBar, "field 'tittleBar'", LEBOTittleBar.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.ac_renew_listview, "field 'listView'", ListView.class);
    target.renewTime = Utils.findRequiredViewAsType(source, R.id.ac_renew_renewTime, "field 'renewTime'", TextView.class);
    target.ac_renew = Utils.findRequiredViewAsType(source, R.id.ac_renew, "field 'ac_renew'", LinearLayout.class);
    target.affirm = Utils.findRequiredViewAsType(source, R.id.ac_renew_affirm, "field 'affirm'", TextView.class);
    target.noDate = Utils.findRequiredViewAsType(source, R.id.noDate, "field 'noDate'", RelativeLayout.class);
    target.main = Utils.findRequiredViewAsType(source, R.id.ac_renew_main, "field 'main'", RelativeLayout.class);
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.ac_couponpur_checkBox, "field 'checkBox'", CheckBox.class);
    target.money = Utils.findRequiredViewAsType(source, R.id.ac_renew_money, "field 'money'", TextView.class);
  }

  @Override
  public void unbind() {
    RenewActivity target = this.target;
    // A second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so the check above fails on any later call.
    this.target = null;

    target.tittleBar = null;
    target.listView = null;
    target.renewTime = null;
    target.ac_renew = null;
    target.affirm = null;
    target.noDate = null;
    target.main = null;
    target.checkBox = null;
    target.money = null;
  }
}
