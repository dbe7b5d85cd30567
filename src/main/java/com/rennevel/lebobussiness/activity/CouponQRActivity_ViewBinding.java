/*
 * Binds the six CouponQRActivity view fields from the inflated source view in the constructor, and
 * nulls them again in unbind.
 */
package com.rennevel.lebobussiness.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rennevel.lebobussiness.R;
import com.rennevel.lebobussiness.componets.LEBOTittleBar;

public class CouponQRActivity_ViewBinding implements Unbinder {
  private CouponQRActivity target;

  public CouponQRActivity_ViewBinding(CouponQRActivity target, View source) {
    this.target = target;

    // Throws if the id is missing from the layout or has a different view type; the quoted field
    // name appears in that error.
    target.tittleBar = Utils.findRequiredViewAsType(source, R.id.tittleBar, "field 'tittleBar'", LEBOTittleBar.class);
    target.imgQR = Utils.findRequiredViewAsType(source, R.id.ac_couponqr_imgQR, "field 'imgQR'", ImageView.class);
    target.relaTime = Utils.findRequiredViewAsType(source, R.id.ac_couponqr_relaTime, "field 'relaTime'", RelativeLayout.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.ac_couponqr_tvTime, "field 'tvTime'", TextView.class);
    target.butCreate = Utils.findRequiredViewAsType(source, R.id.ac_couponqr_butCreate, "field 'butCreate'", Button.class);
    target.edSize = Utils.findRequiredViewAsType(source, R.id.ac_couponqr_edSize, "field 'edSize'", EditText.class);
  }

  @Override
  public void unbind() {
    CouponQRActivity target = this.target;
    // The target is nulled on the first call, so a second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tittleBar = null;
    target.imgQR = null;
    target.relaTime = null;
    target.tvTime = null;
    target.butCreate = null;
    target.edSize = null;
  }
}
