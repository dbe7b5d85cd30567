/*
 * Connects the views in RenewRecordActivity's layout to its annotated fields, and later releases
 * them. The constructor looks up each id in source through ButterKnife's Utils, which fails with
 * the quoted field name when a required view is absent or of another type. unbind may run only
 * once.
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

public class RenewRecordActivity_ViewBinding implements Unbinder {
  private RenewRecordActivity target;

  /**
   * source is the view whose subtree must hold every id listed below.
   */
  public RenewRecordActivity_ViewBinding(RenewRecordActivity target, View source) {
    this.target = target;

    target.tittleBar = Utils.findRequiredViewAsType(source, R.id.tittleBar, "field 'tittleBar'", LEBOTittleBar.class);
    target.relastartTime = Utils.findRequiredViewAsType(source, R.id.ac_renewRc_relastartTime, "field 'relastartTime'", RelativeLayout.class);
    target.relaendTime = Utils.findRequiredViewAsType(source, R.id.ac_renewRc_relaendTime, "field 'relaendTime'", RelativeLayout.class);
    target.relapayState = Utils.findRequiredViewAsType(source, R.id.ac_renewRc_relapayState, "field 'relapayState'", RelativeLayout.class);
    target.startTime = Utils.findRequiredViewAsType(source, R.id.ac_renewRc_startTime, "field 'startTime'", TextView.class);
    target.endTime = Utils.findRequiredViewAsType(source, R.id.ac_renewRc_endTime, "field 'endTime'", TextView.class);
    target.payState = Utils.findRequiredViewAsType(source, R.id.ac_renewRc_payState, "field 'payState'", TextView.class);
    target.xListView = Utils.findRequiredViewAsType(source, R.id.ac_renewRc_listview, "field 'xListView'", XListView.class);
    target.noDate = Utils.findRequiredViewAsType(source, R.id.noDate, "field 'noDate'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    RenewRecordActivity target = this.target;
    // target is cleared first, so a second unbind throws here instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each field is nulled, so the activity keeps no view references after unbinding.
    target.tittleBar = null;
    target.relastartTime = null;
    target.relaendTime = null;
    target.relapayState = null;
    target.startTime = null;
    target.endTime = null;
    target.payState = null;
    target.xListView = null;
    target.noDate = null;
  }
}
