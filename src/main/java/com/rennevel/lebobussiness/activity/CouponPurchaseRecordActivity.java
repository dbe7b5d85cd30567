/*
 * Shows the shop's coupon purchase history as a pull-to-refresh, load-more list filtered by a
 * start and an end date. onCreate obtains the message handler and progress dialog before initView,
 * which wires the title bar, list listeners, adapter and date pickers, sets default dates and
 * makes the first loadRecords call. Each load asks PersonageApi for 20 records at offset pageIndex
 * * 20 and appends them to the adapter's list. Refresh and date changes reset pageIndex to 0 and
 * clear that list first. A row tap goes from the adapter through the shared handler back to
 * handleMessage2, which marks the row selected and redraws.
 */
package com.rennevel.lebobussiness.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.rennevel.lebobussiness.AppApplication;
import com.rennevel.lebobussiness.R;
import com.rennevel.lebobussiness.activity.base.BaseActivity;
import com.rennevel.lebobussiness.componets.LEBOTittleBar;
import com.rennevel.lebobussiness.util.DateUtils;
import com.rennevel.lebobussiness.util.DialogUtils;
import com.rennevel.sdk.callback.ResultCallback;
import com.rennevel.sdk.api.PersonageApi;
import com.rennevel.sdk.datas.models.ModelBuyCouponHis;
import com.rennevel.sdk.datas.results.base.Result;

import java.util.List;

import org.com.cctest.view.XListView;

/**
 * Lists coupon purchases for the current shop id in pages of 20, filtered by the start and end
 * dates shown in the header.
 */
public class CouponPurchaseRecordActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.tittleBar)
    LEBOTittleBar tittleBar;

    @BindView(R.id.ac_couponpurRc_listView) XListView listView;

    @BindView(R.id.ac_couponpurRc_relastartTime)
    RelativeLayout relastartTime;

    @BindView(R.id.ac_couponpurRc_endTime)
    TextView endTime;

    @BindView(R.id.ac_renewRc_relaendTime)
    RelativeLayout relaendTime;

    @BindView(R.id.ac_couponpurRc_startTime)
    TextView startTime;

    @BindView(R.id.noDate)
    RelativeLayout noDate;
    /**
     * Set in onCreate before initView, because the adapter is built with it and its row clicks
     * post through it.
     */
    Handler handler;
    PurchaseRecordAdapter adapter;
    private ProgressDialog progressDialog;
    /**
     * Zero-based page number; the request offset is pageIndex * 20, so page 2 starts at record 40.
     */
    private int pageIndex = 0;

    @Override
    public void handleMessage2(Message msg) {
        // msg.what carries the tapped row position posted by the adapter's click listener; getView
        // then picks each row's expanded or short form from it.
        adapter.setSelectedPosition(msg.what);
        adapter.notifyDataSetChanged();
    }

    @Override
    public EditText[] getEditTexts() {
        // Returns an empty array: this screen binds no EditText fields.
        return new EditText[0];
    }

    public void initView() {
        tittleBar.setTittle("购买记录");
        tittleBar.setLeftBtnImgResource(R.mipmap.back_);
        tittleBar.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 0 and empties the shown list, so the reply is added to
                // an empty list rather than after the old rows.
                pageIndex = 0;
                if (adapter.getRecords() != null && adapter.getRecords().size() > 0) {
                    adapter.getRecords().clear();
                    adapter.notifyDataSetChanged();
                }
                loadRecords();
            }

            @Override
            public void onLoadMore() {
                // Moves to the next page; onFailure steps it back if that request fails.
                pageIndex ++;
                loadRecords();
            }
        });
        // handler must already be set by onCreate here, or row clicks would post to null.
        adapter = new PurchaseRecordAdapter(CouponPurchaseRecordActivity.this, handler);

        listView.setAdapter(adapter);

        relastartTime.setOnClickListener(this);
        relaendTime.setOnClickListener(this);

        // Default range: the start is one month back from tomorrow's date, and the end is today's
        // date.
        startTime.setText(DateUtils.addMonths(DateUtils.getDateAfterDays(1), -1));
        endTime.setText(DateUtils.getDateAfterDays(0));
        loadRecords();
    }

   public void loadRecords() {
        PersonageApi client = new PersonageApi(this);
        // The offset is pageIndex * 20, and the date sent as the upper bound is the day after the
        // shown end date.
        client.getBuyCouponHis(AppApplication.getShopId(), pageIndex * 20, startTime.getText().toString(),
                DateUtils.addDays(endTime.getText().toString(), 1), "", new ResultCallback<Result<ModelBuyCouponHis>>() {
                    @Override
                    public void onStart() {
                        // progressDialog is created in onCreate before initView, so it exists for
                        // the first load.
                        if (progressDialog != null) {
                            progressDialog.show();
                        }
                    }

                    @Override
                    public void onSuccess(Result<ModelBuyCouponHis> result) {
                        // Both pull indicators are stopped whichever kind of load this reply
                        // answers.
                        listView.stopRefresh();
                        listView.stopLoadMore();
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        if (result.getRetcode() == 0) {
                            if (result.getData().size() > 0) {
                                noDate.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                                // Load-more stays on only while more than 20 records remain past
                                // this page's offset. With recordsTotal 45, page 1 gives 45 - 20 =
                                // 25 and keeps it on; page 2 gives 45 - 40 = 5 and turns it off.
                                if (result.recordsTotal - pageIndex * 20 > 20) {
                                    listView.setPullLoadEnable(true);
                                } else {
                                    listView.setPullLoadEnable(false);
                                }
                                // The first reply's list becomes the adapter's list; later pages,
                                // and reloads after a clear, are added to that same list.
                                if (adapter.getRecords() == null) {
                                    adapter.setRecords(result.getData());
                                    adapter.notifyDataSetChanged();
                                } else {
                                    adapter.getRecords().addAll(result.getData());
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                // An empty data list shows the noDate view in place of the list.
                                noDate.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                            }

                        } else {
                            // A nonzero retcode shows the server's message and the empty view.
                            DialogUtils.showToast(CouponPurchaseRecordActivity.this, result.getMessage());
                            noDate.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        listView.stopRefresh();
                        listView.stopLoadMore();
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(getApplicationContext(),
                                R.string.indent_gain_fail,
                                Toast.LENGTH_SHORT).show();
                        // A failed further page keeps the rows shown and is asked for again next time.
                        if (pageIndex > 0) {
                            pageIndex--;
                        } else {
                            noDate.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The new start is accepted only if the current end date is after it; paging then
            // restarts from an empty list.
            case R.id.ac_couponpurRc_relastartTime:
                DialogUtils.showDatePicker(CouponPurchaseRecordActivity.this, new DialogUtils.OnDateSelectedListener() {
                    @Override
                    public void onDateSelected(String dateString) {
                        if (DateUtils.isDateAfter(endTime.getText().toString(), dateString)) {
                            pageIndex = 0;
                            startTime.setText(dateString);
                            if (adapter.getRecords() != null && adapter.getRecords().size() > 0) {
                                adapter.getRecords().clear();
                                adapter.notifyDataSetChanged();
                            }
                            loadRecords();
                        } else {
                            DialogUtils.showToast(CouponPurchaseRecordActivity.this, "开始不能大于结束时间");
                        }
                    }
                });
                break;
            // Mirrors the start picker: the new end must be after the current start before paging
            // restarts.
            case R.id.ac_renewRc_relaendTime:
                DialogUtils.showDatePicker(CouponPurchaseRecordActivity.this, new DialogUtils.OnDateSelectedListener() {
                    @Override
                    public void onDateSelected(String dateString) {
                        if (DateUtils.isDateAfter(dateString, startTime.getText().toString())) {
                            pageIndex = 0;
                            endTime.setText(dateString);
                            if (adapter.getRecords() != null && adapter.getRecords().size() > 0) {
                                adapter.getRecords().clear();
                                adapter.notifyDataSetChanged();
                            }
                            loadRecords();
                        } else {
                            DialogUtils.showToast(CouponPurchaseRecordActivity.this, "开始不能大于结束时间");
                        }
                    }
                });
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_couponpurchaserecord);
        handler = getMessageHandler();
        // Created before initView so that the first loadRecords call can show it from onStart.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("加载中...");
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onCreate always sets progressDialog, so it is never null here; dismissing it keeps a
        // dialog from an unfinished request from outliving the activity.
        progressDialog.dismiss();
    }

    /**
     * Each row shows a purchase and its sorderpd items. selectedPosition is -1 until a row is
     * tapped. The single collapsed flag applies only to the row at selectedPosition.
     */
    class PurchaseRecordAdapter extends BaseAdapter {
        Context context;
        Handler handler;
        /**
         * Null until the first successful load; getCount and getItem treat null as an empty list.
         */
        List<ModelBuyCouponHis> records;
        private boolean collapsed = false;
        private int selectedPosition = -1;
        public PurchaseRecordAdapter(Context context, Handler handler) {
            this.context = context;
            this.handler = handler;
        }

        public List<ModelBuyCouponHis> getRecords() {
            return records;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public void setRecords(List<ModelBuyCouponHis> records) {
            this.records = records;
        }

        @Override
        public int getCount() {
            return records == null ? 0 : records.size();
        }

        @Override
        public Object getItem(int position) {
            return (records == null) ? null : records.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call instead of reusing convertView, so the item
            // views added below never pile onto a recycled row.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_couponpurchaserecord, null);

            LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.ad_couponpurRc_item);
            final ImageView imageView = (ImageView) convertView.findViewById(R.id.ad_couponpurRc_image);
            RelativeLayout relativeLayout = (RelativeLayout) convertView.findViewById(R.id.ad_couponpurRc_rela);
            TextView time = (TextView) convertView.findViewById(R.id.time);
            time.setText(DateUtils.formatRelativeTime(records.get(position).createdate));
            TextView money = (TextView) convertView.findViewById(R.id.money);
            // charge is shown followed by 元.
            money.setText(records.get(position).charge +"元");
            TextView stopCar=(TextView)convertView.findViewById(R.id.stopCar);
            stopCar.setText(records.get(position).pname);
            // The arrow shows only when there are more than three items to expand: 5 items show
            // it, 3 do not.
            if (records.get(position).sorderpd.size() <= 3) {
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.VISIBLE);
            }

            // With no row selected, every row shows at most its first three items, so a purchase
            // with 5 items shows items 0 to 2 with the down arrow.
            if(selectedPosition == -1) {
                for (int i = 0; i < (records.get(position).sorderpd.size() < 3 ? records.get(position).sorderpd.size() : 3); i++) {
                    View view = LayoutInflater.from(context).inflate(R.layout.adapter_item, null);
                    TextView tvName = (TextView) view.findViewById(R.id.tvName);
                    TextView tvSize = (TextView) view.findViewById(R.id.tvSize);
                    tvName.setText(records.get(position).sorderpd.get(i).privmodname);
                    tvSize.setText("× " + records.get(position).sorderpd.get(i).limit);
                    linearLayout.addView(view);
                    imageView.setImageResource( R.mipmap.couponpur_down);
                }
            } else if (selectedPosition == position) {
                // For the selected row, collapsed == true gives the short three-item form with the
                // down arrow. collapsed == false lists every item with the up arrow.
                if (collapsed) {
                    for (int i = 0; i < (records.get(position).sorderpd.size() < 3 ? records.get(position).sorderpd.size() : 3); i++) {
                        View view = LayoutInflater.from(context).inflate(R.layout.adapter_item, null);
                        TextView tvName = (TextView) view.findViewById(R.id.tvName);
                        TextView tvSize = (TextView) view.findViewById(R.id.tvSize);
                        tvName.setText(records.get(position).sorderpd.get(i).privmodname);
                        tvSize.setText("× " + records.get(position).sorderpd.get(i).limit);
                        linearLayout.addView(view);
                        imageView.setImageResource( R.mipmap.couponpur_down);
                    }
                } else {
                    for (int i = 0; i < records.get(position).sorderpd.size(); i++) {
                        View view = LayoutInflater.from(context).inflate(R.layout.adapter_item, null);
                        TextView tvName = (TextView) view.findViewById(R.id.tvName);
                        TextView tvSize = (TextView) view.findViewById(R.id.tvSize);
                        tvName.setText(records.get(position).sorderpd.get(i).privmodname);
                        tvSize.setText("× " + records.get(position).sorderpd.get(i).limit);
                        linearLayout.addView(view);
                        imageView.setImageResource( R.mipmap.couponpur_up); 
                       }
                }
            } else {
                // Rows other than the selected one keep the short form, so selecting a new row
                // folds the previously selected row back.
                for (int i = 0; i < (records.get(position).sorderpd.size() < 3 ? records.get(position).sorderpd.size() : 3); i++) {
                    View view = LayoutInflater.from(context).inflate(R.layout.adapter_item, null);
                    TextView tvName = (TextView) view.findViewById(R.id.tvName);
                    TextView tvSize = (TextView) view.findViewById(R.id.tvSize);
                    tvName.setText(records.get(position).sorderpd.get(i).privmodname);
                    tvSize.setText("× " + records.get(position).sorderpd.get(i).limit);
                    linearLayout.addView(view);
                    imageView.setImageResource( R.mipmap.couponpur_down);
                }
            }
            // The listener sets collapsed, then posts the position; handleMessage2 stores it as
            // selectedPosition and redraws. For a row with 5 items, the first tap leaves collapsed
            // false, so all 5 show with the up arrow, and a second tap sets it true, going back to
            // 3 with the down arrow.
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A repeated click on the same item toggles the flag; another item starts fresh
                    if (selectedPosition == position) {
                        collapsed = (collapsed) ? false : true;
                     } else {
                       collapsed = false;
                    }
                    handler.sendEmptyMessage(position);
                }
            });
            return convertView;
        }
    }
}
