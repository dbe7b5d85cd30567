/*
 * Assigns RenewRcDetailsActivity's ten view fields from source by resource id, and clears them in
 * unbind. Every field set here is set back to null there.
 */
package com.rennevel.lebobussiness.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rennevel.lebobussiness.R;
import com.rennevel.lebobussiness.componets.LEBOTittleBar;

public class RenewRcDetailsActivity_ViewBinding implements Unbinder {
  private RenewRcDetailsActivity target;

  /**
   * Each lookup throws if its id is missing from source or its view is not the expected type.
   * Field payTool comes from id ac_renewRcdet_mold.
   */
  public RenewRcDetailsActivity_ViewBinding(RenewRcDetailsActivity target, View source) {
    this.target = target;

    target.tittleBar = Utils.findRequiredViewAsType(source, R.id.tittleBar, "field 'tittleBar'", LEBOTittleBar.class);
    target.endTime = Utils.findRequiredViewAsType(source, R.id.ac_renewRcdet_endTime, "field 'endTime'", TextView.class);
    target.payTool = Utils.findRequiredViewAsType(source, R.id.ac_renewRcdet_mold, "field 'payTool'", TextView.class);
    target.money = Utils.findRequiredViewAsType(source, R.id.ac_renewRcdet_money, "field 'money'", TextView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.ac_renewRcdet_name, "field 'name'", TextView.class);
    target.number = Utils.findRequiredViewAsType(source, R.id.ac_renewRcdet_number, "field 'number'", TextView.class);
    target.renewNumber = Utils.findRequiredViewAsType(source, R.id.ac_renewRcdet_renewNumber, "field 'renewNumber'", TextView.class);
    target.renewTime = Utils.findRequiredViewAsType(source, R.id.ac_renewRcdet_renewTime, "field 'renewTime'", TextView.class);
    target.startTime = Utils.findRequiredViewAsType(source, R.id.ac_renewRcdet_startTime, "field 'startTime'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.ac_renewRcdet_time, "field 'time'", TextView.class);
  }

  @Override
  public void unbind() {
    RenewRcDetailsActivity target = this.target;
    // A second unbind finds target already null and throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tittleBar = null;
    target.endTime = null;
    target.payTool = null;
    target.money = null;
    target.name = null;
    target.number = null;
    target.renewNumber = null;
    target.renewTime = null;
    target.startTime = null;
    target.time = null;
  }
}
