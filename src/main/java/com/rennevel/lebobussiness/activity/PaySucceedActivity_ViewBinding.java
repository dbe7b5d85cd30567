/*
 * Binds the pay-success screen's title bar and amount text into a PaySucceedActivity's fields from
 * the given root view, and nulls them again in unbind.
 */
package com.rennevel.lebobussiness.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rennevel.lebobussiness.R;
import com.rennevel.lebobussiness.componets.LEBOTittleBar;

public class PaySucceedActivity_ViewBinding implements Unbinder {
  private PaySucceedActivity target;

  public PaySucceedActivity_ViewBinding(PaySucceedActivity target, View source) {
    this.target = target;

    target.tittleBar = Utils.findRequiredViewAsType(source, R.id.tittleBar, "field 'tittleBar'", LEBOTittleBar.class);
    target.payTv = Utils.findRequiredViewAsType(source, R.id.pay_tv, "field 'payTv'", TextView.class);
  }

  @Override
  public void unbind() {
    PaySucceedActivity target = this.target;
    // A second call finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tittleBar = null;
    target.payTv = null;
  }
}
