/*
 * Shows a paged list of renewal records for the current shop, filtered by a start date, an end
 * date and a payment method chosen from pickers. initView wires the controls and starts the first
 * load. Each filter change, pull-to-refresh or load-more sets pageIndex and offset, then calls
 * loadRecords. Its callback either gives the adapter its first list, appends to that list, or
 * swaps in the no-data view. Tapping a row opens RenewRcDetailsActivity with that record.
 */
package com.rennevel.lebobussiness.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.rennevel.lebobussiness.AppApplication;
import com.rennevel.lebobussiness.R;
import com.rennevel.lebobussiness.activity.base.BaseActivity;
import com.rennevel.lebobussiness.util.DateUtils;
import com.rennevel.lebobussiness.util.DialogUtils;
import com.rennevel.lebobussiness.componets.LEBOTittleBar;
import com.rennevel.sdk.api.PersonageApi;
import com.rennevel.sdk.callback.ResultCallback;
import com.rennevel.sdk.datas.models.ModelShopxfInfo;
import com.rennevel.sdk.datas.results.base.Result;

import java.util.List;

import org.com.cctest.view.XListView;

public class RenewRecordActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.tittleBar)
    LEBOTittleBar tittleBar;
    @BindView(R.id.ac_renewRc_relastartTime)
    RelativeLayout relastartTime;
    @BindView(R.id.ac_renewRc_relaendTime)
    RelativeLayout relaendTime;
    @BindView(R.id.ac_renewRc_relapayState)
    RelativeLayout relapayState;
    @BindView(R.id.ac_renewRc_startTime)
    TextView startTime;
    @BindView(R.id.ac_renewRc_endTime)
    TextView endTime;
    @BindView(R.id.ac_renewRc_payState)
    TextView payState;
    @BindView(R.id.ac_renewRc_listview)
    XListView xListView;
    @BindView(R.id.noDate)
    RelativeLayout noDate;


    /**
     * Created in onCreate before initView runs, so the first loadRecords already finds it; the
     * callbacks still check for null before showing or dismissing it.
     */
    private ProgressDialog progressDialog;

    /**
     * Choices for the payment filter. Entry 0 is shown by default, and loadRecords turns it into
     * an empty filter instead of sending its text.
     */
    private String[] payStateOptions = {"所有方式", "微信支付", "支付宝", "云平台续费"};

    /**
     * Value sent as the payment filter: empty while the first option is shown, otherwise the label
     * text itself.
     */
    private String payStateFilter = "";

    private RecordAdapter adapter;

    /**
     * Number of records the server request skips. Every assignment sets it to pageIndex * 20, so
     * pages hold 20 rows and page 2 starts at offset 40.
     */
    private int offset = 0;
    private int pageIndex = 0;

    /**
     * Overrides the base hook with an empty body; this screen handles no messages.
     */
    @Override
    public void handleMessage2(Message msg) {

    }

    public void initView() {
        tittleBar.setTittle("续费记录");
        tittleBar.setLeftBtnImgResource(R.mipmap.back_);
        tittleBar.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        relastartTime.setOnClickListener(this);
        relaendTime.setOnClickListener(this);
        relapayState.setOnClickListener(this);
        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The click position is one ahead of the record index, so position 1 opens the
                // first record. The record is passed as a Serializable under the key "item".
                bundle.putSerializable("item", adapter.getRecords().get(position-1));
                intent.putExtras(bundle);
                intent.setClass(RenewRecordActivity.this,RenewRcDetailsActivity.class);
                startActivity(intent);
            }
        });
        xListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // A refresh always restarts from the first page.
                pageIndex = 0;
                offset = pageIndex * 20;
                // Emptied before reloading because successful loads append to this list. It is
                // still null until the first non-empty page has arrived.
                if (adapter.getRecords() != null) {
                    adapter.getRecords().clear();
                    adapter.notifyDataSetChanged();
                }
                loadRecords();
            }

            @Override
            public void onLoadMore() {
                // Advances one page; onFailure steps pageIndex back if this page cannot be
                // fetched.
                pageIndex++;
                offset = pageIndex * 20;
                loadRecords();
            }

        });

        // Built before the first loadRecords call, because the result callback and the refresh and
        // click listeners all reach the records through it.
        adapter = new RecordAdapter(this);
        xListView.setAdapter(adapter);
        // Default filters: every payment method, and a date range that DateUtils derives from the
        // current date.
        payState.setText(payStateOptions[0]);
        startTime.setText(DateUtils.addMonths(DateUtils.getDateAfterDays(1), -1));
        endTime.setText(DateUtils.getDateAfterDays(0));
        loadRecords();
    }

    @Override
    public EditText[] getEditTexts() {
        // No EditText belongs to this screen, so an empty array is returned.
        return new EditText[0];
    }


    /**
     * Reads the three filter labels at call time and asks PersonageApi for the page at offset. The
     * caller must already have set pageIndex and offset, and the callbacks below do all UI
     * updates.
     */
    public void loadRecords() {
        PersonageApi pApi = new PersonageApi(RenewRecordActivity.this);
        // The first option label means no payment filter, which is sent as an empty string.
        if (payState.getText().toString().equals("所有方式")) {
            payStateFilter = "";
        } else {
            payStateFilter = payState.getText().toString();
        }
        // The start label is sent trimmed as shown, while the end bound sent is one day after the
        // date on the end label.
        pApi.getShopXfHis(AppApplication.getShopId(), offset, startTime.getText().toString().trim(),
                DateUtils.addDays(endTime.getText().toString(), 1), payStateFilter, new ResultCallback<Result<ModelShopxfInfo.ModelShopXfHis>>() {
                    @Override
                    public void onStart() {
                        if (progressDialog != null)
                            progressDialog.show();
                    }

                    @Override
                    public void onSuccess(Result<ModelShopxfInfo.ModelShopXfHis> modelShopXfHisResult) {
                        // Both pull states are stopped, whichever gesture started the load.
                        xListView.stopRefresh();
                        xListView.stopLoadMore();
                        if (progressDialog != null)
                            progressDialog.dismiss();
                        // Retcode 0 is treated as success; any other code shows the server message
                        // and the no-data view.
                        if (modelShopXfHisResult.getRetcode() == 0) {
                            if (modelShopXfHisResult.getData().size() > 0) {
                                noDate.setVisibility(View.GONE);
                                xListView.setVisibility(View.VISIBLE);
                                // Load-more stays on only while more than one page remains past
                                // offset. With total 45, offset 0 leaves 45 and offset 20 leaves
                                // 25, so both enable it, while offset 40 leaves 5 and disables it.
                                // Total 40 at offset 20 leaves exactly 20 and also disables it.
                                if (modelShopXfHisResult.getTotal() - offset > 20) {
                                    xListView.setPullLoadEnable(true);
                                } else {
                                    xListView.setPullLoadEnable(false);
                                }

                                // The first non-empty page becomes the adapter's list, and later
                                // pages are appended to that same list.
                                if (adapter.getRecords() == null) {
                                    adapter.setRecords(modelShopXfHisResult.getData());
                                } else {
                                    adapter.getRecords().addAll(modelShopXfHisResult.getData());
                                }

                                adapter.notifyDataSetChanged();
                            } else {
                                // A page with no rows replaces the list with the no-data view.
                                noDate.setVisibility(View.VISIBLE);
                                xListView.setVisibility(View.GONE);
                            }

                        } else {
                            DialogUtils.showToast(RenewRecordActivity.this, modelShopXfHisResult.getMessage());
                            noDate.setVisibility(View.VISIBLE);
                            xListView.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void onFailure(Throwable error) {
                        xListView.stopRefresh();
                        xListView.stopLoadMore();
                        if (progressDialog != null)
                            progressDialog.dismiss();
                        // The same resource text is shown whatever the error was.
                        Toast.makeText(getApplicationContext(), R.string.indent_gain_fail, Toast.LENGTH_SHORT).show();
                        // A failed further page keeps the rows shown and is asked for again next time.
                        if (pageIndex > 0) {
                            pageIndex--;
                            offset = pageIndex * 20;
                        } else {
                            noDate.setVisibility(View.VISIBLE);
                            xListView.setVisibility(View.GONE);
                        }

                    }
                });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Start date: accepted only when isDateAfter(end label, new date) holds. Paging then
            // resets, the list is cleared and reloads from the first page; otherwise a toast is
            // shown and nothing changes.
            case R.id.ac_renewRc_relastartTime:
                DialogUtils.showDatePicker(RenewRecordActivity.this, new DialogUtils.OnDateSelectedListener() {
                    @Override
                    public void onDateSelected(String date) {
                        if (DateUtils.isDateAfter(endTime.getText().toString(), date)) {
                            startTime.setText(date);
                            pageIndex = 0;
                            offset = pageIndex * 20;
                            if (adapter.getRecords() != null && adapter.getRecords().size() > 0) {
                                adapter.getRecords().clear();
                                adapter.notifyDataSetChanged();
                            }
                            loadRecords();
                        } else {
                            DialogUtils.showToast(RenewRecordActivity.this, "开始不能大于结束时间");
                        }
                    }
                });
                break;
            // End date: the same check with the arguments turned around, comparing the new date
            // against the start label.
            case R.id.ac_renewRc_relaendTime:
                DialogUtils.showDatePicker(RenewRecordActivity.this, new DialogUtils.OnDateSelectedListener() {
                    @Override
                    public void onDateSelected(String date) {
                        if (DateUtils.isDateAfter(date, startTime.getText().toString())) {
                            endTime.setText(date);
                            pageIndex = 0;
                            offset = pageIndex * 20;
                            if (adapter.getRecords() != null && adapter.getRecords().size() > 0) {
                                adapter.getRecords().clear();
                                adapter.notifyDataSetChanged();
                            }
                            loadRecords();
                        } else {
                            DialogUtils.showToast(RenewRecordActivity.this, "开始不能大于结束时间");
                        }

                    }
                });
                break;
            // Payment method: whichever option is picked is applied without a check and reloads
            // from the first page.
            case R.id.ac_renewRc_relapayState:
                DialogUtils.showOptionPicker(RenewRecordActivity.this, payStateOptions, new DialogUtils.OnOptionSelectedListener() {
                    @Override
                    public void onOptionSelected(String option) {
                        payState.setText(option);
                        pageIndex = 0;
                        offset = pageIndex * 20;
                        if (adapter.getRecords() != null && adapter.getRecords().size() > 0) {
                            adapter.getRecords().clear();
                            adapter.notifyDataSetChanged();
                        }
                        loadRecords();
                    }
                });
                break;
        }
    }


    /**
     * The content view and the dialog are set up before initView, because initView uses the views
     * and starts the first load, which shows the dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_renewrecord);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("加载中...");
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here so the dialog does not stay up after the screen is destroyed while a
        // request is still pending.
        progressDialog.dismiss();
    }

    //    -------------------------------------------- -------------------------------------------
//    |----------------------------------------Adapter-----------------------------------------|
//    ------------------------------------------ -------------------------------------------
    public class RecordAdapter extends BaseAdapter {

        private Context context;
        /**
         * Null until the first non-empty page arrives. After that it is the list the result
         * returned, grown by addAll and emptied by clear; setRecords is only reached while it is
         * null, so it is never replaced.
         */
        private List<ModelShopxfInfo.ModelShopXfHis> records;

        public RecordAdapter(Context c) {
            context = c;
        }

        public List<ModelShopxfInfo.ModelShopXfHis> getRecords() {
            return records;
        }

        public void setRecords(List<ModelShopxfInfo.ModelShopXfHis> records) {
            this.records = records;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, so the adapter can be attached before any data
            // arrives.
            return records == null ? 0 : records.size();
        }

        @Override
        public Object getItem(int position) {
            return records == null ? null : records.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the item click listener indexes records by position, not by
            // id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when no recycled view is offered. The holder tagged on the
            // view saves the four lookups when it is reused.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.adapter_renewrecord, null);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.ad_renewRc_name);
                holder.timeView = (TextView) convertView.findViewById(R.id.ad_renewRc_time);
                holder.moneyView = (TextView) convertView.findViewById(R.id.ad_renewRc_money);
                holder.dateView = (TextView) convertView.findViewById(R.id.ad_renewRc_date);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Fills the row from the record's shopname, xftimes, xfmoney and time fields, in that
            // order.
            holder.nameView.setText(records.get(position).shopname);
            holder.timeView.setText(records.get(position).xftimes);
            holder.moneyView.setText(records.get(position).xfmoney);
            holder.dateView.setText(records.get(position).time);
            return convertView;
        }

        class ViewHolder {
            TextView nameView;
            TextView timeView;
            TextView moneyView;
            TextView dateView;

        }
    }


}
