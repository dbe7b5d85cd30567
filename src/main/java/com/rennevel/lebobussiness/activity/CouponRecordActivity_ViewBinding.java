/*
 * Connects the coupon record screen's fields to the views of an inflated layout, and later
 * releases them. The constructor looks up seven views by id and assigns them straight into the
 * activity's fields, so source must already hold that layout. unbind reverses this once.
 */
package com.rennevel.lebobussiness.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rennevel.lebobussiness.R;
import com.rennevel.lebobussiness.componets.LEBOTittleBar;

import org.com.cctest.view.XListView;

public class CouponRecordActivity_ViewBinding implements Unbinder {
  private CouponRecordActivity target;

  public CouponRecordActivity_ViewBinding(CouponRecordActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent from source or the view is not of the given class,
    // instead of leaving the field null. The quoted field name is used only in that error message.
    target.tittleBar = Utils.findRequiredViewAsType(source, R.id.tittleBar, "field 'tittleBar'", LEBOTittleBar.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.ac_couponpurRc_listView, "field 'listView'", XListView.class);
    target.relastartTime = Utils.findRequiredViewAsType(source, R.id.ac_couponrecord_relastartTime, "field 'relastartTime'", RelativeLayout.class);
    target.endTime = Utils.findRequiredViewAsType(source, R.id.ac_couponrecord_endTime, "field 'endTime'", TextView.class);
    target.relaendTime = Utils.findRequiredViewAsType(source, R.id.ac_couponrecord_relaendTime, "field 'relaendTime'", RelativeLayout.class);
    target.startTime = Utils.findRequiredViewAsType(source, R.id.ac_couponrecord_startTime, "field 'startTime'", TextView.class);
    target.noDate = Utils.findRequiredViewAsType(source, R.id.noDate, "field 'noDate'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    CouponRecordActivity target = this.target;
    // A second unbind finds target already null and throws, so callers must unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tittleBar = null;
    target.listView = null;
    target.relastartTime = null;
    target.endTime = null;
    target.relaendTime = null;
    target.startTime = null;
    target.noDate = null;
  }
}
