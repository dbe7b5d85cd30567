/*
 * Assigns the six bound view fields of CouponPalyActivity by id from a source view, and sets them
 * back to null on unbind.
 */
package com.rennevel.lebobussiness.activity;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rennevel.lebobussiness.R;
import com.rennevel.lebobussiness.componets.LEBOTittleBar;

import org.com.cctest.view.XListView;

public class CouponPalyActivity_ViewBinding implements Unbinder {
  private CouponPalyActivity target;

  public CouponPalyActivity_ViewBinding(CouponPalyActivity target, View source) {
    this.target = target;

    // The quoted text names the field in the error Butter Knife raises when the id is missing or
    // is not of the given class.
    target.tittleBar = Utils.findRequiredViewAsType(source, R.id.tittleBar, "field 'tittleBar'", LEBOTittleBar.class);
    target.xListView = Utils.findRequiredViewAsType(source, R.id.ac_couponpaly_xlistview, "field 'xListView'", XListView.class);
    target.noDate = Utils.findRequiredViewAsType(source, R.id.noDate, "field 'noDate'", RelativeLayout.class);
    target.buyRoll = Utils.findRequiredViewAsType(source, R.id.fa_couponpaly_buyRoll, "field 'buyRoll'", Button.class);
    target.okData = Utils.findRequiredViewAsType(source, R.id.okData, "field 'okData'", RelativeLayout.class);
    target.butOk = Utils.findRequiredViewAsType(source, R.id.ac_couponpaly_but, "field 'butOk'", Button.class);
  }

  @Override
  public void unbind() {
    CouponPalyActivity target = this.target;
    // A second unbind throws, because the first call clears target before it clears the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tittleBar = null;
    target.xListView = null;
    target.noDate = null;
    target.buyRoll = null;
    target.okData = null;
    target.butOk = null;
  }
}
