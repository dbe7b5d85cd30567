/*
 * Binds MaintainMessageActivity's repairMessage TextView from R.id.companyLogo in the given root
 * view, and unbind clears that field and the target. A second unbind call throws
 * IllegalStateException instead of clearing again.
 */
package com.rennevel.lebobussiness.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rennevel.lebobussiness.R;

public class MaintainMessageActivity_ViewBinding implements Unbinder {
  private MaintainMessageActivity target;

  public MaintainMessageActivity_ViewBinding(MaintainMessageActivity target, View source) {
    this.target = target;

    target.repairMessage = Utils.findRequiredViewAsType(source, R.id.companyLogo, "field 'repairMessage'", TextView.class);
  }

  @Override
  public void unbind() {
    MaintainMessageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.repairMessage = null;
  }
}
