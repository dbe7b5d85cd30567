/*
 * Binds the activity's seven annotated view fields to views found by id under the given root view,
 * and unbind sets all seven back to null.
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

public class CouponPurchaseRecordActivity_ViewBinding implements Unbinder {
  private CouponPurchaseRecordActivity target;

  /**
   * findRequiredViewAsType throws if an id is missing from the layout or its view has another
   * type; the quoted field name is used in that error message.
   */
  public CouponPurchaseRecordActivity_ViewBinding(CouponPurchaseRecordActivity target, View source) {
    this.target = target;

    target.tittleBar = Utils.findRequiredViewAsType(source, R.id.tittleBar, "field 'tittleBar'", LEBOTittleBar.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.ac_couponpurRc_listView, "field 'listView'", XListView.class);
    target.relastartTime = Utils.findRequiredViewAsType(source, R.id.ac_couponpurRc_relastartTime, "field 'relastartTime'", RelativeLayout.class);
    target.endTime = Utils.findRequiredViewAsType(source, R.id.ac_couponpurRc_endTime, "field 'endTime'", TextView.class);
    target.relaendTime = Utils.findRequiredViewAsType(source, R.id.ac_renewRc_relaendTime, "field 'relaendTime'", RelativeLayout.class);
    target.startTime = Utils.findRequiredViewAsType(source, R.id.ac_couponpurRc_startTime, "field 'startTime'", TextView.class);
    target.noDate = Utils.findRequiredViewAsType(source, R.id.noDate, "field 'noDate'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    CouponPurchaseRecordActivity target = this.target;
    // target is cleared on the first unbind, so a second call throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to the views.
    target.tittleBar = null;
    target.listView = null;
    target.relastartTime = null;
    target.endTime = null;
    target.relaendTime = null;
    target.startTime = null;
    target.noDate = null;
  }
}
