/*
 * Connects MessageDetailActivity's five view fields to their views by id, and unbind sets them
 * back to null so the activity stops holding the views.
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

public class MessageDetailActivity_ViewBinding implements Unbinder {
  private MessageDetailActivity target;

  /**
   * Each lookup throws if the id is absent from source or the view has a different type; the
   * quoted field name goes into that error.
   */
  public MessageDetailActivity_ViewBinding(MessageDetailActivity target, View source) {
    this.target = target;

    target.tittleBar = Utils.findRequiredViewAsType(source, R.id.tittleBar, "field 'tittleBar'", LEBOTittleBar.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.ac_messagedetail_list, "field 'listView'", XListView.class);
    target.noDta = Utils.findRequiredViewAsType(source, R.id.noDate, "field 'noDta'", RelativeLayout.class);
    target.relat = Utils.findRequiredViewAsType(source, R.id.relat, "field 'relat'", RelativeLayout.class);
    target.but = Utils.findRequiredViewAsType(source, R.id.but, "field 'but'", Button.class);
  }

  @Override
  public void unbind() {
    MessageDetailActivity target = this.target;
    // A second unbind throws, since target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tittleBar = null;
    target.listView = null;
    target.noDta = null;
    target.relat = null;
    target.but = null;
  }
}
