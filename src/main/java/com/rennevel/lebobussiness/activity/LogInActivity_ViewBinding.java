/*
 * Binds LogInActivity's username field, password field and login button by looking up each id in
 * the given root view and casting it, and unbind clears them. findRequiredViewAsType throws when a
 * view is missing or has another type, and names the field in the message.
 */
package com.rennevel.lebobussiness.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rennevel.lebobussiness.R;

public class LogInActivity_ViewBinding implements Unbinder {
  private LogInActivity target;

  public LogInActivity_ViewBinding(LogInActivity target, View source) {
    this.target = target;

    target.userName = Utils.findRequiredViewAsType(source, R.id.editLoginUserName, "field 'userName'", EditText.class);
    target.passWord = Utils.findRequiredViewAsType(source, R.id.editLoginPassword, "field 'passWord'", EditText.class);
    target.btnLogin = Utils.findRequiredViewAsType(source, R.id.btnLogin, "field 'btnLogin'", Button.class);
  }

  @Override
  public void unbind() {
    LogInActivity target = this.target;
    // A second unbind call throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userName = null;
    target.passWord = null;
    target.btnLogin = null;
  }
}
