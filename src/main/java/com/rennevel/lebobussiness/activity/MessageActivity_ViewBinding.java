/*
 * Binds MessageActivity's XListView, empty-state layout and title bar by id from the given root
 * view, and throws when any of them is missing or has another type. unbind clears those three
 * fields and the target. It throws if the bindings were already cleared, so it must be called only
 * once.
 */
package com.rennevel.lebobussiness.activity;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rennevel.lebobussiness.R;
import com.rennevel.lebobussiness.componets.LEBOTittleBar;

import org.com.cctest.view.XListView;

public class MessageActivity_ViewBinding implements Unbinder {
  private MessageActivity target;

  public MessageActivity_ViewBinding(MessageActivity target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.ac_message_list, "field 'listView'", XListView.class);
    target.noData = Utils.findRequiredViewAsType(source, R.id.noDate, "field 'noData'", RelativeLayout.class);
    target.tittleBar = Utils.findRequiredViewAsType(source, R.id.tittleBar, "field 'tittleBar'", LEBOTittleBar.class);
  }

  @Override
  public void unbind() {
    MessageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.noData = null;
    target.tittleBar = null;
  }
}
