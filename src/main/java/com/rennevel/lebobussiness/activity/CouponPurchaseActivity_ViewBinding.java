/*
 * Binds the views for CouponPurchaseActivity. The constructor looks up each view id in the source
 * view and assigns it to the matching activity field, failing if a required view is missing or has
 * the wrong type. unbind clears those fields and the stored target.
 */
package com.rennevel.lebobussiness.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rennevel.lebobussiness.R;
import com.rennevel.lebobussiness.componets.LEBOSpinnerTittleBar;

public class CouponPurchaseActivity_ViewBinding implements Unbinder {
  private CouponPurchaseActivity target;

  public CouponPurchaseActivity_ViewBinding(CouponPurchaseActivity target, View source) {
    this.target = target;

    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", LEBOSpinnerTittleBar.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.ac_couponpur_list, "field 'listView'", ListView.class);
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.ac_couponpur_checkBox, "field 'checkBox'", CheckBox.class);
    target.buyPay = Utils.findRequiredViewAsType(source, R.id.ac_couponpur_buyPay, "field 'buyPay'", TextView.class);
    target.money = Utils.findRequiredViewAsType(source, R.id.ac_couponpur_money, "field 'money'", TextView.class);
    target.main = Utils.findRequiredView(source, R.id.main, "field 'main'");
    target.relaMain = Utils.findRequiredViewAsType(source, R.id.ac_couponpur_relaMain, "field 'relaMain'", RelativeLayout.class);
    target.noData = Utils.findRequiredViewAsType(source, R.id.noDate, "field 'noData'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    CouponPurchaseActivity target = this.target;
    // The target is dropped before the fields are cleared, so a second unbind throws here instead
    // of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.listView = null;
    target.checkBox = null;
    target.buyPay = null;
    target.money = null;
    target.main = null;
    target.relaMain = null;
    target.noData = null;
  }
}
