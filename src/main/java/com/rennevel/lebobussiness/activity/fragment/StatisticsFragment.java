/*
 * Lists the shop's remaining coupons for one of its parks and opens CouponQRActivity for a tapped
 * coupon. The park list from AppApplication.getPklots fills the title spinner. selectedIndex
 * chooses which park loadPrivs asks PersonageApi about, and the same index later picks the park
 * that is passed to the QR screen. Pull-to-refresh and a spinner change both reload, and each
 * answer either fills StatisticsAdapter or shows the no-data view. The title-bar button and the
 * buy button open the record and purchase screens.
 */
package com.rennevel.lebobussiness.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.rennevel.lebobussiness.AppApplication;
import com.rennevel.lebobussiness.R;
import com.rennevel.lebobussiness.activity.CouponPurchaseActivity;
import com.rennevel.lebobussiness.activity.CouponQRActivity;
import com.rennevel.lebobussiness.activity.CouponRecordActivity;
import com.rennevel.lebobussiness.componets.LEBOSpinnerTittleBar;
import com.rennevel.lebobussiness.util.DialogUtils;
import com.rennevel.sdk.api.PersonageApi;
import com.rennevel.sdk.callback.ResultCallback;
import com.rennevel.sdk.datas.models.ModelLogIn;
import com.rennevel.sdk.datas.models.ModelShopPrivs;
import com.rennevel.sdk.datas.results.base.Result;

import java.util.ArrayList;
import java.util.List;

import org.com.cctest.view.XListView;

/**
 * 统计tab：按停车场列出商家剩余的优惠劵，点击优惠劵生成二维码
 */
public class StatisticsFragment extends Fragment {
    RelativeLayout relaTitle;
    XListView xListView;
    RelativeLayout noData;
    Button buyRoll;
    LEBOSpinnerTittleBar titleBar;
    /**
     * Released in onDestroyView.
     */
    private Unbinder unbinder;
    private StatisticsAdapter adapter;
    /**
     * An index into AppApplication.getPklots(), shared by loadPrivs and openCouponQR, so both read
     * the same park from that list.
     */
    private int selectedIndex = 0;//所选停车场，默认第一个

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_statistics, container, false);
        unbinder = ButterKnife.bind(this, view);
        initView();
        return view;
    }

    public void initView() {
        //发放记录
        titleBar.setBtnRightText("记录");
        titleBar.setRightBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), CouponRecordActivity.class);
                getActivity().startActivity(intent);
            }
        });
        //停车场下拉框
        ArrayList<String> parkNames = new ArrayList<>();
        // With no parks the spinner stays empty and loadPrivs shows no data.
        if (AppApplication.getPklots() != null) {
            for (int i = 0; i < AppApplication.getPklots().size(); i++) {
                parkNames.add(AppApplication.getPklots().get(i).name);
            }
        }
        titleBar.setSpinnerData(parkNames);
        titleBar.setCenterSpinnerListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner also reports its first selection, which is already loaded.
                if (position != selectedIndex) {
                    // Changing the park reloads; the old rows stay on screen until the answer
                    // comes.
                    selectedIndex = position;
                    loadPrivs();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        adapter = new StatisticsAdapter(getActivity());
        // Only pull-to-refresh is used; nothing pages, so onLoadMore stays empty.
        xListView.setPullLoadEnable(false);
        xListView.setAdapter(adapter);
        xListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                loadPrivs();
            }

            @Override
            public void onLoadMore() {

            }
        });
        //点击优惠劵生成二维码
        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count the list's header row, so position 1 is coupon 0.
                openCouponQR(adapter.getPrivs().get(position - 1));
            }
        });
        //购买优惠劵
        buyRoll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), CouponPurchaseActivity.class);
                getActivity().startActivity(intent);
            }
        });
        // The first load runs at once for park 0, and the index check skips the spinner's own
        // first report.
        loadPrivs();
    }

    /**
     * 获取所选停车场的优惠劵余量
     */
    public void loadPrivs() {
        // No parks, or an index past the list's end (for example index 2 with two parks), shows no
        // data and stops the refresh so its indicator doesn't stay open.
        if (AppApplication.getPklots() == null || AppApplication.getPklots().size() <= selectedIndex) {
            xListView.stopRefresh();
            xListView.setVisibility(View.GONE);
            noData.setVisibility(View.VISIBLE);
            return;
        }
        new PersonageApi(getActivity()).getShopPrivs(AppApplication.getShopId(), AppApplication.getPklots().get(selectedIndex).id,
                new ResultCallback<Result<ModelShopPrivs>>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(Result<ModelShopPrivs> result) {
                        // The answer may come when the list view is no longer there; then nothing
                        // is touched.
                        if (xListView == null) {
                            return;
                        }
                        // Stopped on every answer so the pull indicator always closes.
                        xListView.stopRefresh();
                        // A zero retcode with no coupons shows no data without a toast; a non-zero
                        // retcode shows no data together with the server's message.
                        if (result.getRetcode() == 0 && result.getData() != null && result.getData().size() > 0) {
                            adapter.setPrivs(result.getData());
                            adapter.notifyDataSetChanged();
                            xListView.setVisibility(View.VISIBLE);
                            noData.setVisibility(View.GONE);
                        } else {
                            xListView.setVisibility(View.GONE);
                            noData.setVisibility(View.VISIBLE);
                            if (result.getRetcode() != 0) {
                                DialogUtils.showToast(getActivity(), result.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        if (xListView == null) {
                            return;
                        }
                        // A failure keeps the last rows shown and only reports the error.
                        xListView.stopRefresh();
                        Toast.makeText(getActivity().getApplicationContext(), R.string.indent_gain_fail, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 优惠劵二维码；该优惠劵已有二维码时一并传入，再次显示。按天优免没有二维码。
     */
    public void openCouponQR(ModelShopPrivs privs) {
        // A null priv is the case the adapter draws as a by-day coupon; tapping such a row does
        // nothing.
        if (privs.priv == null) {
            return;
        }
        // The park comes from selectedIndex, the same index whose coupons are listed.
        ModelLogIn.ModelPklots park = AppApplication.getPklots().get(selectedIndex);
        Intent intent = new Intent();
        intent.setClass(getActivity(), CouponQRActivity.class);
        intent.putExtra("privilegeid", privs.priv.id);
        intent.putExtra("privilegename", privs.privmodname);
        intent.putExtra("pid", park.id);
        intent.putExtra("pname", park.name);
        intent.putExtra("privilegetype", privs.type);
        // The coupon's value: yuan for a money coupon, hours for an hour coupon.
        intent.putExtra("privilegenum", privs.priv.demoney != 0 ? privs.priv.demoney : privs.priv.detime);
        intent.putExtra("size", privs.limit);
        // Only a coupon that already has a QR carries its id and expiry; otherwise the QR screen
        // gets none of these three extras.
        if (privs.priv.privqreset != null) {
            intent.putExtra("id", privs.priv.privqreset.id);
            intent.putExtra("expiredate", privs.priv.privqreset.expiredate);
            intent.putExtra("expirenum", privs.priv.privqreset.expirenum);
        }
        getActivity().startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Same rows as CouponPalyActivity's list (adapter_statistics), without the selection.
     */
    public class StatisticsAdapter extends BaseAdapter {
        Context context;
        /**
         * Null until the first successful load; getCount and getItem treat that as an empty list.
         */
        List<ModelShopPrivs> privs;

        public StatisticsAdapter(Context context) {
            this.context = context;
        }

        public List<ModelShopPrivs> getPrivs() {
            return privs;
        }

        public void setPrivs(List<ModelShopPrivs> privs) {
            // The list is held, not copied.
            this.privs = privs;
        }

        @Override
        public int getCount() {
            return privs == null ? 0 : privs.size();
        }

        @Override
        public Object getItem(int position) {
            return privs == null ? null : privs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Holder pattern: views are looked up once per inflated row and then reused through
            // the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.adapter_statistics, null);
                holder = new ViewHolder();
                holder.rollState = (TextView) convertView.findViewById(R.id.ad_statistics_rollState);
                holder.moneyOrTime = (TextView) convertView.findViewById(R.id.ad_statistics_moneyOrTime);
                holder.sizeText = (TextView) convertView.findViewById(R.id.ad_statistics_size);
                holder.toUsed = (TextView) convertView.findViewById(R.id.ad_statistics_toUsed);
                holder.surplus = (TextView) convertView.findViewById(R.id.ad_statistics_surplus);
                holder.rightLayout = (RelativeLayout) convertView.findViewById(R.id.ad_statistics_right);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ModelShopPrivs item = privs.get(position);
            // Every branch sets background, colours and text, because a recycled row may have
            // shown another kind of coupon.
            if (item.priv != null) {
                //金钱
                if (item.priv.demoney != 0) {
                    holder.rollState.setBackgroundResource(R.mipmap.money_left_);
                    holder.rightLayout.setBackgroundResource(R.mipmap.money_right_);
                    holder.moneyOrTime.setTextColor(context.getResources().getColor(R.color.barColor));
                    holder.sizeText.setTextColor(context.getResources().getColor(R.color.barColor));
                    holder.rollState.setText("优\n惠\n劵");
                    // The sign is dropped, so -5 and 5 both show as 5 after the yuan sign.
                    holder.moneyOrTime.setText(Html.fromHtml("<font size=15px><small>\u00A5</small></font>" + Math.abs(item.priv.demoney)));
                    holder.toUsed.setText("张优惠劵待使用");
                }
                //时间
                else {
                    holder.rollState.setBackgroundResource(R.mipmap.time_left_);
                    holder.rightLayout.setBackgroundResource(R.mipmap.time_right_);
                    holder.moneyOrTime.setTextColor(context.getResources().getColor(R.color.timeColor));
                    holder.sizeText.setTextColor(context.getResources().getColor(R.color.timeColor));
                    holder.rollState.setText("小\n时\n劵");
                    holder.moneyOrTime.setText(Html.fromHtml(Math.abs(item.priv.detime) + "<font size=15px><small>h</small></font>"));
                    holder.toUsed.setText("张小时劵待使用");
                }
            } else {
                //按天优免
                holder.rollState.setBackgroundResource(R.mipmap.day_left_);
                holder.rightLayout.setBackgroundResource(R.mipmap.day_right_);
                holder.moneyOrTime.setTextColor(context.getResources().getColor(R.color.dayColor));
                holder.sizeText.setTextColor(context.getResources().getColor(R.color.dayColor));
                holder.rollState.setText("优\n免\n劵");
                holder.moneyOrTime.setText("按天");
                holder.toUsed.setText("张按天优免劵待使用");
            }

            //limit为"-1"时隐藏右边的数量和文言
            if ("-1".equals(item.limit)) {
                // INVISIBLE keeps the space, so the row layout doesn't shift when the count is
                // hidden.
                holder.sizeText.setVisibility(View.INVISIBLE);
                holder.toUsed.setVisibility(View.INVISIBLE);
                holder.surplus.setVisibility(View.INVISIBLE);
            } else {
                // Set back to visible because a recycled row may have been hidden before.
                holder.sizeText.setVisibility(View.VISIBLE);
                holder.toUsed.setVisibility(View.VISIBLE);
                holder.surplus.setVisibility(View.VISIBLE);
                // limit is shown as the count text just as it is.
                holder.sizeText.setText(item.limit);
            }
            return convertView;
        }

        class ViewHolder {
            TextView rollState;//左边的优惠卷显示问题
            TextView moneyOrTime;//中间的金钱或者时间
            TextView sizeText;//右边的控制个数
            TextView toUsed;//右边的文言1
            TextView surplus;//右边的文言2
            RelativeLayout rightLayout;//右边的布局
        }
    }
}
