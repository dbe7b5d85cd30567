/*
 * Connects the views in SettingActivity's layout to its fields through ButterKnife's Utils, and
 * releases them on unbind, which throws if it is called twice.
 */
package com.rennevel.lebobussiness.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rennevel.lebobussiness.R;
import com.rennevel.lebobussiness.componets.LEBOTittleBar;

public class SettingActivity_ViewBinding implements Unbinder {
  private SettingActivity target;

  public SettingActivity_ViewBinding(SettingActivity target, View source) {
    this.target = target;

    target.tittleBar = Utils.findRequiredViewAsType(source, R.id.tittleBar, "field 'tittleBar'", LEBOTittleBar.class);
    target.defaultCar = Utils.findRequiredViewAsType(source, R.id.ac_setting_defaultCar, "field 'defaultCar'", RelativeLayout.class);
    // Each field takes its id exactly as written: plateCity reads ac_setting_province and
    // plateProvince reads ac_setting_city.
    target.plateCity = Utils.findRequiredViewAsType(source, R.id.ac_setting_province, "field 'plateCity'", TextView.class);
    target.plateProvince = Utils.findRequiredViewAsType(source, R.id.ac_setting_city, "field 'plateProvince'", TextView.class);
    target.autoKeyboardSwitch = Utils.findRequiredViewAsType(source, R.id.ac_setting_switch, "field 'autoKeyboardSwitch'", Switch.class);
    target.domainName = Utils.findRequiredViewAsType(source, R.id.ac_setting_domainName, "field 'domainName'", LinearLayout.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.ac_setting_Name, "field 'name'", TextView.class);
  }

  @Override
  public void unbind() {
    SettingActivity target = this.target;
    // target is cleared before the fields, so a repeated call fails at this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every bound field is set back to null.
    target.tittleBar = null;
    target.defaultCar = null;
    target.plateCity = null;
    target.plateProvince = null;
    target.autoKeyboardSwitch = null;
    target.domainName = null;
    target.name = null;
  }
}
