/*
 * Lets the user apply one shop discount entry to the records passed in under the "data" intent
 * extra. onCreate builds the progress dialog and handler, then initViews wires the list and
 * buttons and calls loadShopPrivs, which fills the inner adapter from PersonageApi for the first
 * record's pid. Row taps and day edits in the adapter are sent as messages 0, 1 and 2 through the
 * shared handler and handled in handleMessage2, which updates the adapter's selection. The confirm
 * button sends the selected entry to payWithCoupons when it has a priv and to payWithDays when it
 * does not. Both use DiscountApi and the shared progressDialog, and both post a TokenHolder event
 * with the outcome.
 */
package com.rennevel.lebobussiness.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.rennevel.lebobussiness.AppApplication;
import com.rennevel.lebobussiness.R;
import com.rennevel.lebobussiness.activity.base.BaseActivity;
import com.rennevel.lebobussiness.activity.fragment.CouponFragment;
import com.rennevel.lebobussiness.componets.EditNameDialog;
import com.rennevel.lebobussiness.componets.LEBOTittleBar;
import com.rennevel.lebobussiness.event.TokenHolder;
import com.rennevel.lebobussiness.util.DialogUtils;
import com.rennevel.sdk.api.DiscountApi;
import com.rennevel.sdk.api.PersonageApi;
import com.rennevel.sdk.callback.ResultCallback;
import com.rennevel.sdk.datas.models.ModelShopPrivs;
import com.rennevel.sdk.datas.models.StatusInfoModel;
import com.rennevel.sdk.datas.results.base.Result;
import com.rennevel.sdk.others.LogTool;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.com.cctest.view.XListView;
import org.json.JSONArray;

/**
 * 优惠劵使用界面
 */

public class CouponPalyActivity extends BaseActivity {

    /**
     * These six fields are assigned by CouponPalyActivity_ViewBinding from the matching view ids.
     */
    @BindView(R.id.tittleBar) LEBOTittleBar tittleBar;
    @BindView(R.id.ac_couponpaly_xlistview) XListView xListView;
    @BindView(R.id.noDate) RelativeLayout noDate;
    @BindView(R.id.fa_couponpaly_buyRoll) Button buyRoll;
    @BindView(R.id.okData) RelativeLayout okData;
    @BindView(R.id.ac_couponpaly_but) Button butOk;
    /**
     * Must be a non-empty list: index 0 supplies pid, id, vno and pname to every request and to
     * the purchase dialog, and payWithCoupons sends every entry's vno.
     */
    ArrayList<StatusInfoModel> dataList;

    ShopPrivAdapter adapter;
    Handler handler;
    private String  tag           = "CouponPalyActivity";
    ProgressDialog  progressDialog; // "加载中"提示框
    /**
     * A field rather than a local because the anonymous callback in payWithCoupons has to change
     * it. It is reset to true at the start of each call and cleared when any returned item's state
     * is not 1.
     */
    private boolean allSucceed    = true;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_couponpaly);

        // Created before initViews, because initViews calls loadShopPrivs and that request's
        // onStart shows this dialog.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("加载中...");

        // Must be assigned before initViews, since the adapter keeps this handler from its
        // constructor and posts every row event through it.
        handler = getMessageHandler();
        dataList = (ArrayList<StatusInfoModel>) getIntent().getSerializableExtra("data");
        initViews();
    }

    /**
     * 手动购买卷的提示框
     */
    private Dialog buildCouponDialog() {
        final AlertDialog dialog;
        // Shown only when batch use returns 300003. The confirm button opens
        // CouponPurchaseActivity with the first record's pid and pname. The dialog variable is
        // final so both button listeners can dismiss it.
        dialog = new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("优惠劵不足，是否购买？").create();
        dialog.setButton(Dialog.BUTTON_POSITIVE, "确认", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialogInterface, int which) {

                Intent intent = new Intent();
                intent.setClass(CouponPalyActivity.this, CouponPurchaseActivity.class);
                //传入id和名称
                intent.putExtra("id", dataList.get(0).pid);
                intent.putExtra("name", dataList.get(0).pname);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog.setButton(Dialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialogInterface, int which) {
                dialog.dismiss();
            }
        });

        return dialog;
    }

    @Override
    public void handleMessage2(Message message) {
        // Message 0 comes after a day count is stored, 1 after the day dialog returns a negative
        // number, and 2 after a row tap, with the tapped position in obj.
        switch (message.what) {
            case 0:
                adapter.notifyDataSetChanged();
                break;
            case 1://输入的天数有误
                DialogUtils.showToast(CouponPalyActivity.this, "您输入的有误");
                break;
            case 2://改变选中项的时候
                // obj was set from an int position, so this cast unboxes it back to that index.
                adapter.setSelection(true, (Integer) message.obj);
                adapter.notifyDataSetChanged();
                break;
        }
    }

    public void initViews() {
        //设置头部文件
        tittleBar.setTittle("优惠劵");
        tittleBar.setLeftBtnImgResource(R.mipmap.back_);
        tittleBar.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //布局的填充
        adapter = new ShopPrivAdapter(this, handler);
        // Only pull-to-refresh is used here; onLoadMore below does nothing.
        xListView.setPullLoadEnable(false);
        xListView.setAdapter(adapter);
        //设置下拉刷新加载
        xListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override public void onRefresh() {
                // A pull reloads only if a list has already been set on the adapter. If the first
                // load never set one, a pull leaves the list as it is.
                if (adapter.getPrivs() != null) {
                    // Empties the adapter's list in place and clears the selection, so the confirm
                    // button reports nothing chosen until the reload finishes and a row is tapped.
                    // The enclosing class can write the adapter's private fields because the
                    // adapter is nested inside it.
                    adapter.getPrivs().clear();
                    adapter.notifyDataSetChanged();
                    adapter.selected = false;
                    adapter.selectedPos = -1;
                    loadShopPrivs();
                }
            }

            @Override public void onLoadMore() {

            }
        });

        //点击购买优惠卷的时候
        buyRoll.setOnClickListener(new View.OnClickListener() {
            // Unlike the dialog in buildCouponDialog, this opens the purchase screen without id or
            // name extras.
            @Override public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(CouponPalyActivity.this, CouponPurchaseActivity.class);
                startActivity(intent);
            }
        });

        //点击确定按钮的时候
        butOk.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // -1 is the adapter's "nothing chosen" value. It holds at start and after each
                // refresh.
                if (adapter.getSelectedPos() == -1) {
                    DialogUtils.showToast(CouponPalyActivity.this, "请选择您需要优惠的类型！");
                } else {
                    //选中优惠数，用优惠卷来进行使用优惠办法
                    if (adapter.getPrivs().get(adapter.getSelectedPos()).priv != null) {
                        //用优惠卷来进行优惠的
                        payWithCoupons();
                    }
                    else {
                        //用天数来进行优惠的
                        payWithDays();
                    }
                }
            }
        });

        loadShopPrivs();
    }

    @Override
    public EditText[] getEditTexts() {
        // This screen has no EditText fields, so it returns an empty array.
        return new EditText[0];
    }

    /**
     * 用天数来进行优惠的
     */
    public void payWithDays() {
        //选中按天数
        if (adapter.getPrivs().get(adapter.getSelectedPos()).deDay == 0) {
            // deDay 0 means the user has not set a day count yet; that row shows the "点击设置天数"
            // prompt. No request is sent in that case.
            DialogUtils.showToast(CouponPalyActivity.this, "请设置正确的天数后优免");
            return;
        }
        // Sends the user name, the first record's id, vno and pid, and the day count as a string
        // (deDay 3 becomes "3"). Only dataList entry 0 takes part, however many records were
        // passed in.
        DiscountApi api = new DiscountApi(this);
        api.useShopPrivsForDayDiscount(AppApplication.getUserName(), dataList.get(0).id, dataList.get(0).vno, dataList.get(0).pid,
                                       String.valueOf(adapter.getPrivs().get(adapter.getSelectedPos()).deDay), new ResultCallback<Result>() {
                    @Override public void onStart() {
                        // The progress dialog is shown when the request starts and is dismissed in
                        // both onSuccess and onFailure.
                        if (progressDialog != null) {
                            progressDialog.show();
                        }
                    }

                    @Override public void onSuccess(Result result) {
                        LogTool.info(tag, new Date().getTime() + " hide3");
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // Retcode 0 opens the success screen, posts TokenHolder("SUCCESS") and
                        // closes this screen. Any other code shows the server message, posts
                        // TokenHolder with an empty string and keeps the screen open.
                        if (result.getRetcode() == 0) {
                            Intent intent = new Intent();
                            intent.setClass(CouponPalyActivity.this, PaySucceedActivity.class);
                            intent.putExtra("name", "优惠成功");
                            startActivity(intent);

                            EventBus.getDefault().post(new TokenHolder("SUCCESS"));
                            finish();
                        }
                        else {
                            DialogUtils.showToast(CouponPalyActivity.this, result.getMessage());
                            EventBus.getDefault().post(new TokenHolder(""));
                        }
                    }

                    @Override public void onFailure(Throwable e) {
                        LogTool.info(tag, new Date().getTime() + " hide4");
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(getApplicationContext(), R.string.indent_gain_fail, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    public void payWithCoupons() {
        allSucceed = true;
        // Collects every record's vno in list order. Two records with vno "x" and "y" give the
        // string ["x","y"].
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < dataList.size(); i++) {
            jsonArray.put(dataList.get(i).vno);
        }

        DiscountApi discountApi = new DiscountApi(this);
        // Sends the user name, the selected entry's privmodid, the vno array string and the first
        // record's pid.
        discountApi.batchUseShopPrivs(AppApplication.getUserName(), adapter.getPrivs().get(adapter.getSelectedPos()).privmodid, jsonArray.toString(),
                                       dataList.get(0).pid, new ResultCallback<Result<StatusInfoModel.ShopPrivsModel>>() {
                    @Override public void onStart() {
                        if (progressDialog != null) {
                            progressDialog.show();
                        }
                    }

                    @Override public void onSuccess(Result<StatusInfoModel.ShopPrivsModel> statusInfoModelResult) {
                        LogTool.info(tag, new Date().getTime() + "");
                        if (statusInfoModelResult.getRetcode() == 0) {
                            // Each returned item with state 1 posts a CarRemovedEvent carrying its
                            // vno; any other state clears allSucceed. For example, states 1, 1, 0
                            // post two events, then TokenHolder(""), and the screen closes without
                            // showing the success page.
                            for (int i = 0; i < statusInfoModelResult.getData().size(); i++) {
                                if (statusInfoModelResult.getData().get(i).state == 1) {
                                    EventBus.getDefault().post(new CouponFragment.CarRemovedEvent(statusInfoModelResult.getData().get(i).vno));
                                } else {

                                    allSucceed = false;
                                }
                            }
                            if (allSucceed) {
                                Intent intent = new Intent();
                                intent.setClass(CouponPalyActivity.this, PaySucceedActivity.class);
                                intent.putExtra("name", "优惠成功");
                                startActivity(intent);
                                EventBus.getDefault().post(new TokenHolder("SUCCESS"));
                            } else {
                                EventBus.getDefault().post(new TokenHolder(""));
                            }

                            // With retcode 0 the screen closes whether or not every item
                            // succeeded.
                            finish();

                        }
                        //优惠卷不足！提示手动购买优惠卷的弹出框
                        else if (statusInfoModelResult.getRetcode() == 300003) {
                            // Retcode 300003 keeps this screen open and offers the manual purchase
                            // dialog.
                            Dialog dialog = buildCouponDialog();
                            dialog.show();
                        } else {
                            DialogUtils.showToast(CouponPalyActivity.this, statusInfoModelResult.getMessage());
                        }
                        LogTool.info(tag, new Date().getTime() + "hide1");

                        // Runs after every retcode branch. On the retcode 0 path finish() has
                        // already been called, and onDestroy dismisses the dialog as well.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }

                    @Override public void onFailure(Throwable e) {
                        LogTool.debug(tag, "hide2 " + System.currentTimeMillis());
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(getApplicationContext(), R.string.indent_gain_fail, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 获取数据
     */

    public void loadShopPrivs() {
        // Called from initViews and from pull-to-refresh. It asks for the entries of the first
        // record's pid.
        new PersonageApi(this).getShopPrivs(AppApplication.getUserName(), dataList.get(0).pid, new ResultCallback<Result<ModelShopPrivs>>() {
            @Override public void onStart() {

                if (progressDialog != null) {
                    progressDialog.show();
                }
            }

            @Override public void onSuccess(Result<ModelShopPrivs> modelShopPrivsResult) {
                // Ends the pull-to-refresh animation whatever the result; onFailure does the same.
                xListView.stopRefresh();
                if (modelShopPrivsResult.getRetcode() == 0) {
                    if (modelShopPrivsResult.getData().size() > 0) {
                        //当数据的长度不为1的时候
                        if (dataList.size() != 1) {
                            // With more than one record, only entries with a non-null priv are
                            // kept. This sends every confirm to payWithCoupons, which uses all
                            // vnos, and not to payWithDays, which uses only the first record. For
                            // example, 3 returned entries with one priv-null day entry show 2
                            // rows.
                            List<ModelShopPrivs> shopPrivs = new ArrayList<>();
                            for (int i = 0; i < modelShopPrivsResult.getData().size(); i++) {
                                if (modelShopPrivsResult.getData().get(i).priv != null) {
                                    shopPrivs.add(modelShopPrivsResult.getData().get(i));
                                }
                            }
                            if (shopPrivs.size() > 0) {
                                adapter.setPrivs(shopPrivs);
                                noDate.setVisibility(View.GONE);
                                okData.setVisibility(View.VISIBLE);
                            } else {
                                // If filtering removes every entry, the empty view is shown
                                // instead of the list.
                                noDate.setVisibility(View.VISIBLE);
                                okData.setVisibility(View.GONE);
                            }
                        }
                        //只有一项的时候
                        else {
                            // With exactly one record, the server list is used as it is, day
                            // entries included.
                            adapter.setPrivs(modelShopPrivsResult.getData());
                            noDate.setVisibility(View.GONE);
                            okData.setVisibility(View.VISIBLE);
                        }
                        adapter.notifyDataSetChanged();
                    } else {

                        noDate.setVisibility(View.VISIBLE);
                        okData.setVisibility(View.GONE);
                    }
                } else {
                    // On a non-zero retcode the empty view is shown together with the server's
                    // message.
                    noDate.setVisibility(View.VISIBLE);
                    okData.setVisibility(View.GONE);
                    DialogUtils.showToast(CouponPalyActivity.this, modelShopPrivsResult.getMessage());
                }
                LogTool.info(tag, new Date().getTime() + " hide5");
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

            @Override public void onFailure(Throwable e) {
                xListView.stopRefresh();
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // On a network failure only a toast appears; neither layout's visibility changes.
                Toast.makeText(CouponPalyActivity.this, R.string.indent_gain_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override protected void onResume() {
        super.onResume();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog here in case the screen is destroyed while it is still showing,
        // which Android would otherwise report as a leaked window.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

    }

    /**
     * Shows the entries set by the activity and tracks which row is selected. It changes no
     * selection itself: each row tap and day edit goes to the activity as a handler message, and
     * the activity then calls setSelection and notifyDataSetChanged.
     */
    public class ShopPrivAdapter extends BaseAdapter {
        Context          context;
        List<ModelShopPrivs> privs;
        Handler          handler;
        /**
         * Stays false until the first row tap. While false, every row uses its own colored images.
         * Once true, the selected row uses the matching _select images and every other row uses
         * the no_select pair.
         */
        private boolean selected    = false;
        /**
         * -1 means no row is selected. handleMessage2 sets it, and the activity resets it on
         * refresh.
         */
        private int     selectedPos = -1;

        public ShopPrivAdapter(Context context, Handler handler) {
            this.context = context;
            this.handler = handler;
        }

        public List<ModelShopPrivs> getPrivs() {
            return privs;
        }

        public void setPrivs(List<ModelShopPrivs> privs) {
            this.privs = privs;
        }

        public void setSelection(boolean selected, int index) {
            this.selected = selected;
            this.selectedPos = index;
        }

        /**
         * Returns a boxed Integer. The activity compares it with the int literal -1, which unboxes
         * it, so the comparison is by value.
         */
        public Integer getSelectedPos() {
            return this.selectedPos;
        }

        @Override public int getCount() {
            // Reports 0 rows until setPrivs has been called with a list.
            return privs == null ? 0 : privs.size();
        }

        @Override public Object getItem(int position) {
            return privs == null ? null : privs.get(position);
        }

        @Override public long getItemId(int position) {
            return 0;
        }

        @Override public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Inflates a row once and keeps its child views in the tag. A recycled row keeps
            // whatever the last bind set, so text, colors, size and visibility are all set again
            // below on every call.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.adapter_statistics, null);
                holder = new ViewHolder();
                holder.rollState = (TextView) convertView.findViewById(R.id.ad_statistics_rollState);
                holder.moneyOrTime = (TextView) convertView.findViewById(R.id.ad_statistics_moneyOrTime);
                holder.sizeText = (TextView) convertView.findViewById(R.id.ad_statistics_size);
                holder.toUsed = (TextView) convertView.findViewById(R.id.ad_statistics_toUsed);
                holder.surplus = (TextView) convertView.findViewById(R.id.ad_statistics_surplus);
                holder.rightLayout = (RelativeLayout) convertView.findViewById(R.id.ad_statistics_right);
                holder.mainLayout = (LinearLayout) convertView.findViewById(R.id.ad_statistics_main);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The row kind decides the images and color: a priv with non-zero demoney is money, a
            // priv with demoney 0 is time, and a null priv is a day entry.
            if (selected) {
                if (selectedPos == position) {
                    //优惠卷
                    if (privs.get(position).priv != null) {
                        //选择的是金钱
                        if (privs.get(position).priv.demoney != 0) {
                            holder.rollState.setBackgroundResource(R.mipmap.money_left_select);
                            holder.rightLayout.setBackgroundResource(R.mipmap.money_right_select);
                            holder.moneyOrTime.setTextColor(context.getResources().getColor(R.color.barColor));
                            holder.sizeText.setTextColor(context.getResources().getColor(R.color.barColor));
                        }
                        //选择的是时间
                        else {
                            holder.rollState.setBackgroundResource(R.mipmap.time_left_select);
                            holder.rightLayout.setBackgroundResource(R.mipmap.time_right_select);
                            holder.moneyOrTime.setTextColor(context.getResources().getColor(R.color.timeColor));
                            holder.sizeText.setTextColor(context.getResources().getColor(R.color.timeColor));
                        }

                    } else {
                        holder.rollState.setBackgroundResource(R.mipmap.day_left_select);
                        holder.rightLayout.setBackgroundResource(R.mipmap.day_right_select);
                        holder.moneyOrTime.setTextColor(context.getResources().getColor(R.color.dayColor));
                        holder.sizeText.setTextColor(context.getResources().getColor(R.color.dayColor));
                    }

                } else {
                    holder.rollState.setBackgroundResource(R.mipmap.no_select_left);
                    holder.rightLayout.setBackgroundResource(R.mipmap.no_select_right);
                    holder.moneyOrTime.setTextColor(context.getResources().getColor(R.color.black));
                    holder.sizeText.setTextColor(context.getResources().getColor(R.color.black));
                }
            } else {
                //优惠卷
                if (privs.get(position).priv != null) {
                    //选择的是金钱
                    if (privs.get(position).priv.demoney != 0) {
                        holder.rollState.setBackgroundResource(R.mipmap.money_left_);
                        holder.rightLayout.setBackgroundResource(R.mipmap.money_right_);
                        holder.moneyOrTime.setTextColor(context.getResources().getColor(R.color.barColor));
                        holder.sizeText.setTextColor(context.getResources().getColor(R.color.barColor));
                    }
                    //选择的是时间
                    else {
                        holder.rollState.setBackgroundResource(R.mipmap.time_left_);
                        holder.rightLayout.setBackgroundResource(R.mipmap.time_right_);
                        holder.moneyOrTime.setTextColor(context.getResources().getColor(R.color.timeColor));
                        holder.sizeText.setTextColor(context.getResources().getColor(R.color.timeColor));
                    }

                } else {
                    holder.rollState.setBackgroundResource(R.mipmap.day_left_);
                    holder.rightLayout.setBackgroundResource(R.mipmap.day_right_);
                    holder.moneyOrTime.setTextColor(context.getResources().getColor(R.color.dayColor));
                    holder.sizeText.setTextColor(context.getResources().getColor(R.color.dayColor));
                }

            }

            //根据数据进行设置布局
            holder.moneyOrTime.setTextSize(30); // the layout's size; an unset day entry below takes 25
            // Money rows show a yen sign before the absolute demoney, and time rows show the
            // absolute detime before "h". A stored -5 is shown as 5.
            if (privs.get(position).priv != null) {
                if (privs.get(position).priv.demoney != 0) {
                    holder.rollState.setText("优\n惠\n劵");
                    holder.moneyOrTime
                            .setText(Html.fromHtml("<font size=15px><small>\u00A5</small></font>" + Math.abs(privs.get(position).priv.demoney)));
                    holder.toUsed.setText("张优惠劵待使用");
                } else {
                    holder.rollState.setText("小\n时\n劵");
                    holder.moneyOrTime.setText(Html.fromHtml(Math.abs(privs.get(position).priv.detime) + "<font size=15px><small>h</small></font>"));
                    holder.toUsed.setText("张小时劵待使用");
                }

            } else {
                // Day entries are filled in only when privmodid is "-1". deDay 0 shows the prompt
                // at text size 25; deDay 3 shows "3天" at size 30.
                if (privs.get(position).privmodid.equals("-1")) {
                    if (privs.get(position).deDay == 0) {
                        holder.rollState.setText("优\n免\n劵");
                        holder.moneyOrTime.setText(Html.fromHtml("<font size=15px><small>点击设置天数</small></font>"));
                        holder.moneyOrTime.setTextSize(25);
                        holder.toUsed.setText("张按天优免劵待使用");
                    } else {
                        holder.rollState.setText("优\n免\n劵");
                        holder.moneyOrTime.setText(Html.fromHtml(privs.get(position).deDay + "<font size=15px><small>天</small></font>"));
                        holder.toUsed.setText("张按天优免劵待使用");
                    }

                }

            }

            //limit为"-1"时隐藏右边的数量和文言
            if (privs.get(position).limit.equals("-1")) {
                holder.sizeText.setVisibility(View.INVISIBLE);
                holder.toUsed.setVisibility(View.INVISIBLE);
                holder.surplus.setVisibility(View.INVISIBLE);
            } else {
                holder.sizeText.setVisibility(View.VISIBLE);
                holder.toUsed.setVisibility(View.VISIBLE);
                holder.surplus.setVisibility(View.VISIBLE);
                // limit is shown as it is as the count text.
                holder.sizeText.setText(privs.get(position).limit);
            }

            //点击设置天数的时候
            if (privs.get(position).priv == null) {
                // setOnClickListener marks a view clickable again, so on day rows the middle text
                // still responds to taps after this line.
                holder.moneyOrTime.setClickable(false);
                holder.moneyOrTime.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        //首先弹出窗体
                        new EditNameDialog(context, privs.get(position).privmodname, privs.get(position).rollSize, 2, new EditNameDialog.Callback() {
                            @Override public void onNumberConfirmed(int deDay) {
                                if (deDay >= 0) {
                                    privs.get(position).deDay = deDay;
                                    handler.sendEmptyMessage(0);
                                } else {
                                    handler.sendEmptyMessage(1);
                                }
                            }
                        }).show();
                    }
                });
            } else {
                holder.moneyOrTime.setClickable(false);
            }
            //整个item选中的时候
            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Passes the tapped position to the activity as message 2 instead of selecting
                    // here. handleMessage2 then calls setSelection(true, position) and redraws.
                    Message message = new Message();
                    message.what = 2;
                    message.obj = position;
                    handler.sendMessage(message);
                }
            });

            return convertView;
        }

        /**
         * The child views of one inflated row, kept in its tag for reuse.
         */
        class ViewHolder {
            LinearLayout mainLayout;//整个控件的布局
            TextView     rollState;//左边的优惠卷显示问题
            TextView     moneyOrTime;//中间的金钱或者时间

            TextView        sizeText;//右边的控制个数
            TextView        toUsed;//右边的文言1
            TextView        surplus;//右边的文言2
            RelativeLayout rightLayout;//右边的布局
        }
    }
}
