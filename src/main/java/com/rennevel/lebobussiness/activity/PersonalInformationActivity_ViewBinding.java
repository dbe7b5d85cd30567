/*
 * Connects the twelve @BindView fields of a PersonalInformationActivity to views found under the
 * given root, and nulls all twelve again in unbind. The activity's initView and onResume read
 * these fields, so binding must come before them.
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

public class PersonalInformationActivity_ViewBinding implements Unbinder {
  private PersonalInformationActivity target;

  public PersonalInformationActivity_ViewBinding(PersonalInformationActivity target,
                                                 View source) {
    // The target is kept so that unbind can later clear the same instance.
    this.target = target;

    // Each lookup throws if its id is missing under source or the view there has another type. The
    // quoted field name appears in the error, which tells which binding failed.
    target.tittleBar = Utils.findRequiredViewAsType(source, R.id.tittleBar, "field 'tittleBar'", LEBOTittleBar.class);
    target.relaHead = Utils.findRequiredViewAsType(source, R.id.ac_personal_relaHead, "field 'relaHead'", RelativeLayout.class);
    target.relaName = Utils.findRequiredViewAsType(source, R.id.ac_personal_relaName, "field 'relaName'", RelativeLayout.class);
    target.relaPhone = Utils.findRequiredViewAsType(source, R.id.ac_personal_relaPhone, "field 'relaPhone'", RelativeLayout.class);
    target.relaPwd = Utils.findRequiredViewAsType(source, R.id.ac_personal_relaPwd, "field 'relaPwd'", RelativeLayout.class);
    target.relaEmail = Utils.findRequiredViewAsType(source, R.id.ac_personal_relaEmail, "field 'relaEmail'", RelativeLayout.class);
    target.exitLogin = Utils.findRequiredViewAsType(source, R.id.ac_person_exitLogin, "field 'exitLogin'", Button.class);
    target.imgHead = Utils.findRequiredViewAsType(source, R.id.imgHead, "field 'imgHead'", SimpleDraweeView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.ac_personal_tvName, "field 'tvName'", TextView.class);
    target.tvPhone = Utils.findRequiredViewAsType(source, R.id.ac_personal_tvPhone, "field 'tvPhone'", TextView.class);
    target.tvEmail = Utils.findRequiredViewAsType(source, R.id.ac_personal_tvEmail, "field 'tvEmail'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.ac_personal_tvTime, "field 'tvTime'", TextView.class);
  }

  @Override
  public void unbind() {
    PersonalInformationActivity target = this.target;
    // Once cleared, target is null, so a repeated unbind throws instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is reset here, which drops the activity's references to
    // its views.
    target.tittleBar = null;
    target.relaHead = null;
    target.relaName = null;
    target.relaPhone = null;
    target.relaPwd = null;
    target.relaEmail = null;
    target.exitLogin = null;
    target.imgHead = null;
    target.tvName = null;
    target.tvPhone = null;
    target.tvEmail = null;
    target.tvTime = null;
  }
}
