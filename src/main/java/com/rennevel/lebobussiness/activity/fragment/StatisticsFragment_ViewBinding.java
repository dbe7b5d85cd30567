/*
 * Binds the views of a statistics screen layout into fields of StatisticsFragment and later
 * releases them. The constructor looks up each view by id in the given root view and stores it on
 * the fragment. unbind sets those fields and the stored target back to null, so it may run only
 * once per binding.
 */
package com.rennevel.lebobussiness.activity.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rennevel.lebobussiness.R;
import com.rennevel.lebobussiness.componets.LEBOSpinnerTittleBar;

import org.com.cctest.view.XListView;

public class StatisticsFragment_ViewBinding implements Unbinder {
  private StatisticsFragment target;

  public StatisticsFragment_ViewBinding(StatisticsFragment target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, when source lacks the id or the view has another type,
    // so the layout must contain all five ids.
    target.relaTitle = Utils.findRequiredViewAsType(source, R.id.fg_statistics_relaTitle, "field 'relaTitle'", RelativeLayout.class);
    target.xListView = Utils.findRequiredViewAsType(source, R.id.fa_statistics_listview, "field 'xListView'", XListView.class);
    target.noData = Utils.findRequiredViewAsType(source, R.id.noDate, "field 'noData'", RelativeLayout.class);
    target.buyRoll = Utils.findRequiredViewAsType(source, R.id.fa_statistics_buyRoll, "field 'buyRoll'", Button.class);
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", LEBOSpinnerTittleBar.class);
  }

  @Override
  public void unbind() {
    StatisticsFragment target = this.target;
    // A second call finds target already null and fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.relaTitle = null;
    target.xListView = null;
    target.noData = null;
    target.buyRoll = null;
    target.titleBar = null;
  }
}
