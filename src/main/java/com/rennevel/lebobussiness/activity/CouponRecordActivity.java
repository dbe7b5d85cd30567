/*
 * Lists the current shop's coupon issuance records between a start and an end date, 20 per
 * request, in a pull-to-refresh list. The date pickers change the range, clear the list and reload
 * from page 0. Refresh likewise resets to page 0, and load-more advances pageIndex. Each
 * successful request appends its page to the adapter's list. A failed later page steps pageIndex
 * back, while a failed first page shows the no-data view.
 */
package com.rennevel.lebobussiness.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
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
import com.rennevel.sdk.api.CouponApi;
import com.rennevel.sdk.callback.ResultCallback;
import com.rennevel.sdk.datas.models.ModelPrivilegerecord;
import com.rennevel.sdk.datas.results.base.Result;

import java.util.ArrayList;
import java.util.List;

import org.com.cctest.view.XListView;

public class CouponRecordActivity extends BaseActivity implements View.OnClickListener{
	@BindView(R.id.tittleBar)
	LEBOTittleBar tittleBar;
	@BindView(R.id.ac_couponrecord_startTime)
	TextView startTime;
	@BindView(R.id.ac_couponrecord_endTime)
	TextView endTime;
	@BindView(R.id.ac_couponrecord_relastartTime)
	RelativeLayout relastartTime;
	@BindView(R.id.ac_couponrecord_relaendTime)
	RelativeLayout relaendTime;
	@BindView(R.id.ac_couponpurRc_listView)
	XListView listView;
	@BindView(R.id.noDate)
	RelativeLayout noDate;
	private ProgressDialog progressDialog;// 加载对话框
	/**
	 * Zero-based page number; the request offset is pageIndex * 20.
	 */
	private int pageIndex = 0;
	private CouponRecordAdapter adapter;
	@Override
	public EditText[] getEditTexts() {
		return new EditText[0];
	}

	@Override
	public void handleMessage2(Message msg) {
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_couponrecord);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("加载中...");
		initView();
	}
	public void initView() {
		tittleBar.setTittle("发放记录");
		/** 点击返回结束 */
		tittleBar.setLeftBtnImgResource(R.mipmap.back_);
		tittleBar.setLeftBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				finish();
			}
		});
		
		relastartTime.setOnClickListener(this);
		relaendTime.setOnClickListener(this);
		// The default range starts at tomorrow's date moved back one month and ends today.
		startTime.setText(DateUtils.addMonths(DateUtils.getDateAfterDays(1), -1));
		endTime.setText(DateUtils.getDateAfterDays(0));
		
		adapter = new CouponRecordAdapter(this);
		listView.setAdapter(adapter);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Rows are cleared and the page reset before loading, because onSuccess appends;
				// otherwise page 0 would be added after the old rows.
				pageIndex = 0;
				if (adapter.getRecords() != null) {
					adapter.getRecords().clear();
					adapter.notifyDataSetChanged();
				}
				loadRecords();
			}

			@Override
			public void onLoadMore() {
				pageIndex++;
				loadRecords();
			}
		});
		
		loadRecords();
		
	}
	public void loadRecords() {
		CouponApi api = new CouponApi(this);
		// The end bound sent is one day after the shown end date. The offset is pageIndex * 20, so
		// page 2 asks from offset 40.
		api.getPrivilegeRecord(AppApplication.getShopId(), startTime.getText().toString(), DateUtils.addDays(endTime.getText().toString(), 1), "", pageIndex * 20, "", new ResultCallback<Result<ModelPrivilegerecord>>() {

            @Override
            public void onStart() {
            	if (progressDialog != null) {
					progressDialog.show();
				}
            }

            @Override
            public void onSuccess(Result<ModelPrivilegerecord> result) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// Both indicators are stopped, whichever gesture started the load.
				listView.stopRefresh();
				listView.stopLoadMore();

				if (result.getRetcode() == 0) {
					if (result.getData().size() > 0) {
						listView.setVisibility(View.VISIBLE);
						noDate.setVisibility(View.GONE);
						// More pages exist when records remain past this page. With totals 45,
						// page 1 gives 45 − 20 = 25 > 20, so load-more stays on; page 2 gives 5,
						// so it turns off. With totals 40, page 1 gives exactly 20, which turns it
						// off.
						if (result.getTotals() - 20 * pageIndex > 20) {
							listView.setPullLoadEnable(true);
						} else {
							listView.setPullLoadEnable(false);
						}
						// The constructor starts with an empty list, so the list is null only
						// after setRecords(null); normally the page is appended.
						if (adapter.getRecords() == null) {
							adapter.setRecords(result.getData());
						} else {
							adapter.getRecords().addAll(result.getData());
						}
						adapter.notifyDataSetChanged();
					} else {
						// Any page that returns no rows, including a later one, hides the list and
						// shows the no-data view.
						listView.setVisibility(View.GONE);
						noDate.setVisibility(View.VISIBLE);

					}

				} else {
					listView.setVisibility(View.GONE);
					noDate.setVisibility(View.VISIBLE);

				}
			}

			@Override
			public void onFailure(Throwable e) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				listView.stopRefresh();
				listView.stopLoadMore();
				Toast.makeText(getApplicationContext(),
						R.string.indent_gain_fail, Toast.LENGTH_SHORT).show();
				// A failed further page keeps the rows shown and is asked for again next time.
				if (pageIndex > 0) {
					pageIndex--;
				} else {
					listView.setVisibility(View.GONE);
					noDate.setVisibility(View.VISIBLE);
				}

			}
        });
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissed here so the dialog is not left attached to an activity that has finished.
		progressDialog.dismiss();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ac_couponrecord_relastartTime:
			DialogUtils.showDatePicker(this, new DialogUtils.OnDateSelectedListener() {

				@Override
				public void onDateSelected(String date) {
					// The new start is accepted only when DateUtils.isDateAfter ranks the current
					// end date after it; otherwise a toast is shown and nothing reloads.
					if (DateUtils.isDateAfter(endTime.getText().toString(),date)) {
						pageIndex = 0;
						// Old rows are cleared before the reload, because onSuccess appends to
						// whatever the adapter still holds.
						if (adapter.getRecords()!= null&& adapter.getRecords().size()>0) {
							adapter.getRecords().clear();
							adapter.notifyDataSetChanged();
						}
						startTime.setText(date);
						loadRecords();
					}else{
						DialogUtils.showToast(CouponRecordActivity.this,"开始不能大于结束时间");
					}
				}

			});
			break;
	
		case R.id.ac_couponrecord_relaendTime:
			DialogUtils.showDatePicker(this, new DialogUtils.OnDateSelectedListener() {

				@Override
				public void onDateSelected(String date) {
					// Same check as for the start date, mirrored: the picked end must rank after
					// the current start.
					if (DateUtils.isDateAfter(date,startTime.getText().toString())) {
						pageIndex = 0;
						if (adapter.getRecords()!= null&& adapter.getRecords().size()>0) {
							adapter.getRecords().clear();
							adapter.notifyDataSetChanged();
						}
						endTime.setText(date);
						loadRecords();
					}else{
						DialogUtils.showToast(CouponRecordActivity.this,"开始不能大于结束时间");
					}
				}

			});
			break;
		}
		
	}
	
	
	class CouponRecordAdapter extends BaseAdapter {
		Context context;
		List<ModelPrivilegerecord> records;

		public CouponRecordAdapter(Context context) {
			this.context = context;
			this.records = new ArrayList<ModelPrivilegerecord>();
		}

		public List<ModelPrivilegerecord> getRecords() {
			return records;
		}

		public void setRecords(List<ModelPrivilegerecord> records) {
			this.records = records;
		}

		@Override
		public int getCount() {
			// Guards against setRecords(null), which would otherwise make size() throw.
			return records == null ? 0 : records.size();
		}

		@Override
		public Object getItem(int position) {
			return records == null ? null : records.get(position);
		}

		@Override
		public long getItemId(int position) {
			// All rows report id 0.
			return 0;
		}

		// position 代表当前第几个
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A row view is inflated only once; its holder is stored in the tag and reused when
			// the list recycles the view.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.adapter_couponrecord, null);
				holder = new ViewHolder();

				holder.timeView = (TextView) convertView
						.findViewById(R.id.ad_couponRc_time);
				holder.carNameView = (TextView) convertView
						.findViewById(R.id.ad_couponRc_carName);
				holder.parkNameView = (TextView) convertView
						.findViewById(R.id.ad_couponRc_pName);
				holder.couponNameView = (TextView) convertView
						.findViewById(R.id.ad_couponRc_nmber);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.couponNameView
					.setText(records.get(position).prname);
			// The record time arrives in UTC and is converted for display.
			holder.timeView.setText(DateUtils.utcToChineseDateTime(records.get(position).time));
			holder.carNameView.setText(records.get(position).vno);
			holder.parkNameView.setText(records.get(position).pname);
			return convertView;
		}

		class ViewHolder {

			/** 时间 */
			TextView timeView;
			/** 车牌号 */
			TextView carNameView;
			/** 停车场 */
			TextView parkNameView;
			TextView couponNameView;
		}
	}
}
