/*
 * Connects ParkInfoActivity's nine view fields to the views with the matching ids. unbind clears
 * them again so the activity no longer references those views.
 */
package com.rennevel.lebobussiness.activity;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.rennevel.lebobussiness.R;
import com.rennevel.lebobussiness.componets.LEBOTittleBar;

public class ParkInfoActivity_ViewBinding implements Unbinder {
  private ParkInfoActivity target;

  /**
   * Each lookup throws if the id is absent from source or the view is not of the given type,
   * naming the field in the message. All fields must be assigned before initView runs, since it
   * uses them straight away.
   */
  public ParkInfoActivity_ViewBinding(ParkInfoActivity target, View source) {
    this.target = target;

    target.tittleBar = Utils.findRequiredViewAsType(source, R.id.tittleBar, "field 'tittleBar'", LEBOTittleBar.class);
    target.relaMain = Utils.findRequiredViewAsType(source, R.id.ac_parkinfo_relaMain, "field 'relaMain'", RelativeLayout.class);
    target.draweeView = Utils.findRequiredViewAsType(source, R.id.ac_parkinfo_draweeView, "field 'draweeView'", SimpleDraweeView.class);
    target.money = Utils.findRequiredViewAsType(source, R.id.ac_parkinfo_money, "field 'money'", TextView.class);
    target.carName = Utils.findRequiredViewAsType(source, R.id.ac_parkinfo_carName, "field 'carName'", TextView.class);
    target.pName = Utils.findRequiredViewAsType(source, R.id.ac_parkinfo_pName, "field 'pName'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.ac_parkinfo_date, "field 'date'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.ac_parkinfo_time, "field 'time'", TextView.class);
    target.but = Utils.findRequiredViewAsType(source, R.id.ac_parkinfo_but, "field 'but'", Button.class);
  }

  @Override
  public void unbind() {
    ParkInfoActivity target = this.target;
    // unbind works only once: target is nulled on the first call, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tittleBar = null;
    target.relaMain = null;
    target.draweeView = null;
    target.money = null;
    target.carName = null;
    target.pName = null;
    target.date = null;
    target.time = null;
    target.but = null;
  }
}
