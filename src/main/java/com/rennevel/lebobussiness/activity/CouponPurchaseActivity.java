/*
 * Shows the coupon types that can be bought for one parking lot, lets the user tick items and set
 * quantities, keeps a running total, and turns the selection into a coupon order that is paid
 * through PaytoolWX or PaytoolAli. The nested CouponAdapter holds the coupon list, its quantities
 * and a position-to-checked map. It never touches the activity's views. Instead it posts message
 * codes 0–6 through the handler taken in onCreate, and handleMessage2 acts on them. The total
 * shown in the money view is the amount that is checked at the buy button and sent with the order.
 * onCreate must set up the handler and progress dialog before initView builds the adapter and
 * makes the first load.
 */
package com.rennevel.lebobussiness.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.rennevel.lebobussiness.AppApplication;
import com.rennevel.lebobussiness.R;
import com.rennevel.lebobussiness.activity.base.BaseActivity;
import com.rennevel.lebobussiness.componets.EditNameDialog;
import com.rennevel.lebobussiness.componets.LEBOSpinnerTittleBar;
import com.rennevel.lebobussiness.componets.PayPopupWindow;
import com.rennevel.lebobussiness.paytool.ali.PaytoolAli;
import com.rennevel.lebobussiness.paytool.wx.PaytoolWX;
import com.rennevel.lebobussiness.util.DialogUtils;
import com.rennevel.sdk.api.PayApi;
import com.rennevel.sdk.api.PersonageApi;
import com.rennevel.sdk.callback.ResultCallback;
import com.rennevel.sdk.datas.models.ModelLogIn;
import com.rennevel.sdk.datas.models.ModelOrder;
import com.rennevel.sdk.datas.models.ModelShopPrivs;
import com.rennevel.sdk.datas.results.base.Result;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The layout has two states that are never shown together: relaMain holds the list and the buy
 * bar, and noData is shown when nothing loads. loadCoupons switches between the two.
 */
public class CouponPurchaseActivity extends BaseActivity {
    @BindView(R.id.titleBar)
    LEBOSpinnerTittleBar titleBar;
    @BindView(R.id.ac_couponpur_list)
    ListView listView;
    @BindView(R.id.ac_couponpur_checkBox)
    CheckBox checkBox;
    @BindView(R.id.ac_couponpur_buyPay)
    TextView buyPay;
    @BindView(R.id.ac_couponpur_money)
    TextView money;
    @BindView(R.id.main)//父控件
    View main;
    @BindView(R.id.ac_couponpur_relaMain)
    RelativeLayout relaMain;
    @BindView(R.id.noDate)
    RelativeLayout noData;


    /**
     * Comes from getMessageHandler in onCreate and is passed to the adapter, so it must be set
     * before initView runs.
     */
    Handler handler;
    ProgressDialog progressDialog;
    private CouponAdapter adapter;
    /**
     * Index into AppApplication.getPklots(). It is only used when the intent has no "id" extra,
     * and the spinner keeps it up to date.
     */
    private int selectedIndex = 0;//默认索引值为0，即是第一个
    /**
     * Rebuilt from zero each time code 6 is handled. The buy button reads the formatted money
     * text, not this field.
     */
    private double totalMoney = 0;//计算购买优惠卷价格

    /**
     * Case 0 redraws the rows after a quantity change. Cases 1–3 report out-of-range or invalid
     * quantities. Cases 4 and 5 sync the select-all box. Case 6 recomputes the total. The adapter
     * usually sends 0 then 6, so rows are redrawn before the price is updated.
     */
    @Override
    public void handleMessage2(Message msg) {
        switch (msg.what) {
            case 0:
                adapter.notifyDataSetChanged();
                break;
            case 1:
                DialogUtils.showToast(this, "已经达到最大了哦");
                break;
            case 2:
                DialogUtils.showToast(this, "不能再小了哦");
                break;
            case 3:
                DialogUtils.showToast( this,"你输入的有误");
                break;
            case 4:
                checkBox.setChecked(false);
                break;
            case 5:
                checkBox.setChecked(true);
                break;
            case 6:
                // The total is the sum of rollSize × price over checked rows only. For example,
                // two checked rows 3 × 2.5 and 1 × 4 give 11.5. Unchecked rows add nothing,
                // whatever their quantity.
                totalMoney = 0;
                Map<Integer, Boolean> checkedStates = adapter.getCheckedStates();
                for (int i = 0; i < adapter.getPrivs().size(); i++) {
                    // Unboxes the map entry for every row index, so every index up to privs.size()
                    // needs an entry; setPrivs and selectAll/deselectAll provide them.
                    if (checkedStates.get(i)) {
                        totalMoney += adapter.getPrivs().get(i).rollSize * adapter.getPrivs().get(i).price;
                    }
                }
                DecimalFormat df = new DecimalFormat("#.00");//保留2位小数
                // With pattern "#.00", values below 1 format without a leading zero: 0.5 gives
                // ".50" and 0 gives ".00". Prefixing "0" turns these into "0.50" and "0.00", and
                // 11.5 formats as "11.50".
                if (totalMoney < 1) {
                    money.setText("0" + df.format(totalMoney) + "元");
                } else {
                    money.setText(df.format(totalMoney) + "元");
                }
                break;
        }
    }

    public void initView() {
        //设置营标题
        titleBar.setBtnLeftImage(R.mipmap.back_);
        titleBar.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setBtnRightText("记录");
        titleBar.setRightBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CouponPurchaseActivity.this, CouponPurchaseRecordActivity.class);
                startActivity(intent);
            }
        });
        // An "id" extra pins the screen to one lot and titles it with the "name" extra.
        // loadCoupons and the order then use that id instead of the spinner choice.
        if (getIntent().getStringExtra("id") != null) {
            titleBar.setTvTitle(getIntent().getStringExtra("name"));
        }
        //设置spinner的数据，进行停车场间的切换
        ArrayList<String> parkNames = new ArrayList<>();
        if (AppApplication.getPklots() != null && AppApplication.getPklots().size() > 0) {
            for (int i = 0; i < AppApplication.getPklots().size(); i++) {
                parkNames.add(AppApplication.getPklots().get(i).name);
            }
        }
        titleBar.setSpinnerData(parkNames);
        //监听下拉框的停车改变，重新获取数据
        titleBar.setCenterSpinnerListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // 当选择其中一个时，触发
                selectedIndex = position;
                money.setText("0.00元");//价格为0
                checkBox.setChecked(false);//全选框状态取消
                // privs is null until the first successful load. deselectAll loops over privs, so
                // it can only run after the list exists.
                if (adapter.getPrivs() != null) {//当privs数据为空时，不是加载列表数据，不执行该动作。
                    adapter.getCheckedStates().clear();//清空原先的数据
                    adapter.allChecked = false;//全选状态
                    adapter.deselectAll();//取消所有被选的状态
                }
                loadCoupons();//重新加载数据
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        //加载列表
        adapter = new CouponAdapter(this, handler);
        listView.setAdapter(adapter);
        //监听购买支付按钮
        buyPay.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        //判断金额和全选框状态
                        if (Double.valueOf(money.getText().toString().replaceAll("元", "")) > 0) {
                            new PayPopupWindow(CouponPurchaseActivity.this, main, Double.valueOf(money.getText().toString().replaceAll("元", "")),
                                    new PayPopupWindow.PayTypeListener() {
                                        @Override
                                        public void onPayTypeSelected(final String payType) {
                                            // The popup reports "1" or "2" as the chosen method.
                                            // Any other value falls through to the "choose a
                                            // payment method" toast.
                                            if (payType == "1" || payType == "2") {
                                                final PayApi payApi = new PayApi(getApplicationContext());
                                                final JSONArray privs = new JSONArray();
                                                //遍历每个item的数量，封装进json
                                                //被选定的(checked=true) 购买数量(rollsize)
                                                try {
                                                    // Each checked row becomes {privmodid, privmodname,
                                                    // limit}, with limit set to the chosen rollSize.
                                                    // Unchecked rows are left out even if they have a
                                                    // quantity. An exception while building the array is
                                                    // printed, and the partly built array is still sent.
                                                    int size = adapter.getPrivs().size();
                                                    for (int i = 0; i < size; i++) {
                                                        if (adapter.getCheckedStates().get(i)) {
                                                            privs.put(new JSONObject()
                                                                    .put("privmodid", adapter.getPrivs().get(i).privmodid)
                                                                    .put("privmodname", adapter.getPrivs().get(i).privmodname)
                                                                    .put("limit", adapter.getPrivs().get(i).rollSize));
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                // The lot list is checked again here because the
                                                // order falls back to getPklots().get(selectedIndex)
                                                // when there is no "id" extra.
                                                if (AppApplication.getPklots() == null || AppApplication.getPklots().size() <= 0) {//没有停车场信息
                                                    DialogUtils.showToast(CouponPurchaseActivity.this,"停车场信息有误，请重新登录后使用。");
                                                } else {
                                                    // The lot id and name follow the same rule as
                                                    // loadCoupons: the intent extras if present,
                                                    // otherwise the spinner's lot. The amount sent is
                                                    // the displayed total as a string, for example
                                                    // "11.50".
                                                    payApi.createCouponOrder(AppApplication.getShopId(), AppApplication.getShopName(),
                                                            getIntent().getStringExtra("id") != null ? getIntent().getStringExtra("id") : AppApplication.getPklots().get(selectedIndex).id,
                                                            getIntent().getStringExtra("id") != null ? getIntent().getStringExtra("name") : AppApplication.getPklots().get(selectedIndex).name,
                                                            money.getText().toString().replaceAll("元", ""),
                                                            privs.toString(),//优惠权集合
                                                            new ResultCallback<Result<ModelOrder>>() {
                                                                @Override
                                                                public void onStart() {//请求开始==》加载
                                                                    if (progressDialog != null) {//正在加载
                                                                        progressDialog.show();
                                                                    }
                                                                }

                                                                @Override
                                                                public void onSuccess(Result<ModelOrder> result) {
                                                                    if (progressDialog != null) {//完成加载
                                                                        progressDialog.dismiss();
                                                                    }
                                                                    // Retcode 0 means an order was created. Its id,
                                                                    // data[0].id, is passed as tid to the payment tool.
                                                                    // Retcode -2 shows the fixed order-failure message,
                                                                    // and any other code shows the server's message.
                                                                    if (result.getRetcode() == 0) {//成功获取订单
                                                                        if (payType == "1") {
                                                                            // The WX tool gets the amount times 100 as a rounded
                                                                            // integer string. For example, 11.50 becomes "1150".
                                                                            // The Ali tool below gets the decimal text "11.50"
                                                                            // unchanged.
                                                                            new PaytoolWX.PaytoolCreator(CouponPurchaseActivity.this)
                                                                                    .tid(result.getData().get(0).id)//订单号
                                                                                    .price(Math.round(Double.valueOf(money.getText().toString().replaceAll("元", "")) * 100)  + "")//价钱
                                                                                    .type("7")
                                                                                    .body("商户名称：" + AppApplication.getShopName())
                                                                                    .subject( getResources().getString(R.string.app_nameacronym) + "优惠劵购买," + "商户名称：" + AppApplication.getShopName())
                                                                                    .pay();
                                                                        } else {
                                                                            new PaytoolAli.PaytoolCreator(CouponPurchaseActivity.this)
                                                                                    .tid(result.getData().get(0).id)//订单号
                                                                                    .price(money.getText().toString().replaceAll("元", ""))//价钱
                                                                                    .type("7")
                                                                                    .body("商户名称：" + AppApplication.getShopName())
                                                                                    .subject(getResources().getString(R.string.app_nameacronym) + "优惠劵购买," + "商户名称：" + AppApplication.getShopName())
                                                                                    .pay();
                                                                        }
                                                                    } else if (result.getRetcode() == -2) {//获取不到订单
                                                                        Toast.makeText(getApplicationContext(), R.string.indent_gain_fail, Toast.LENGTH_SHORT).show();
                                                                    } else {
                                                                        Toast.makeText(getApplicationContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
                                                                    }
                                                                }

                                                                @Override
                                                                public void onFailure(Throwable e) {
                                                                    if (progressDialog != null) {
                                                                        progressDialog.dismiss();
                                                                    }
                                                                    Toast.makeText(getApplicationContext(), R.string.indent_gain_fail, Toast.LENGTH_SHORT).show();
                                                                }
                                                            });
                                                }
                                            } else {
                                                Toast.makeText(getApplicationContext(), "请选择支付方式", Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });
                        } else {
                            // The total is 0, so this tells apart "rows ticked but all quantities
                            // are zero" from "nothing ticked" to choose the hint. The loop stops
                            // at the first checked row.
                            int selectedNum = 0;
                            for (int i = 0; i < adapter.getCheckedStates().size(); i++) {
                                if (adapter.getCheckedStates().get(i)) {
                                    selectedNum = 1;
                                    break;
                                }
                            }
                            if (selectedNum != 0) {//选择了选项，没选择数量
                                DialogUtils.showToast( CouponPurchaseActivity.this, "请选择购买优惠券的数量");
                            } else {//没选择购买项
                                DialogUtils.showToast( CouponPurchaseActivity.this, "您还未选择需要购买的优惠劵");
                            }
                        }
                    }
                }
        );
        //监听全选按钮
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box has already toggled when onClick runs, so isChecked is the new state.
                // Rows are redrawn, then code 6 recomputes the total from the new map.
                if (checkBox.isChecked()) {
                    adapter.selectAll();
                } else {
                    adapter.deselectAll();
                }
                adapter.notifyDataSetChanged();//更新checkBox的状态
                handler.sendEmptyMessage(6);//更新金额
            }
        });
        // First load for the default lot. The spinner listener also reloads when a selection event
        // arrives.
        loadCoupons();//初次打开活动获取数据
    }
    @Override
    public EditText[] getEditTexts() {
        return new EditText[0];
    }

    /**
     * Fetches the coupon types for the current lot and shop and refills the adapter. The lot is
     * the "id" extra if present, otherwise the spinner's lot. If neither exists, a toast is shown
     * and the request is still sent.
     */
    public void loadCoupons() {
        //获取优惠劵类型
        final PersonageApi personageApi = new PersonageApi(this);
        String pklot = "";
        if (getIntent().getStringExtra("id") != null) {
            pklot = getIntent().getStringExtra("id");
        } else if (AppApplication.getPklots() != null && AppApplication.getPklots().size() > 0) {
            pklot = AppApplication.getPklots().get(selectedIndex).id;
        } else {
            DialogUtils.showToast(CouponPurchaseActivity.this,"停车场信息有误，请重新登录后使用。");
        }
        personageApi.getShopPrivs(AppApplication.getShopId(), pklot, new ResultCallback<Result<ModelShopPrivs>>() {
            @Override
            public void onStart() {
                if (progressDialog != null) {//正在加载
                    progressDialog.show();
                }
            }

            @Override
            public void onSuccess(Result<ModelShopPrivs> result) {
                if (progressDialog != null) {//完成加载
                    progressDialog.dismiss();
                }
                if (result.getRetcode() == 0) {//成功
                    // The old list is emptied in place before the new one replaces it, so the
                    // adapter never holds stale rows.
                    if (adapter.getPrivs() != null) {
                        adapter.getPrivs().clear();//清空所有数据
                    }
                    List<ModelShopPrivs> list = new ArrayList<>();//新建一个储存自己额model的集合
                    if (result.getData() != null && result.getData().size() > 0) {
                        for (int i = 0; i < result.getData().size(); i++) {
                            // Entries whose privmodid is "-1" are never listed or sellable. If
                            // every entry is "-1", the screen shows the no-data view.
                            if (!result.getData().get(i).privmodid.equals("-1")) {//排除privmodid为-1的项
                                list.add(result.getData().get(i));
                            }
                        }
                    }
                    if (list.size() > 0) {//有可显示的数据
                        // setPrivs also resets every row to unchecked. notifyDataSetChanged then
                        // redraws the rows with the new data.
                        adapter.setPrivs(list);//更新数据
                        adapter.notifyDataSetChanged();//通知更新ui
                        relaMain.setVisibility(View.VISIBLE);//列表显示
                        noData.setVisibility(View.GONE);//暂无数据隐藏
                    } else {//无其他数据
                        relaMain.setVisibility(View.GONE);
                        noData.setVisibility(View.VISIBLE);
                    }
                } else {//获取数据失败
                    // On a non-zero retcode the list is hidden as well. Previous rows are not kept
                    // visible.
                    DialogUtils.showToast( CouponPurchaseActivity.this, result.getMessage());
                    relaMain.setVisibility(View.GONE);//列表隐藏
                    noData.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Throwable e) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // A transport failure only shows a toast. The list or no-data view stays as it
                // was.
                Toast.makeText(CouponPurchaseActivity.this, R.string.indent_gain_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_couponpurchase);
        // Order matters: the handler and dialog must exist before initView, which passes the
        // handler to the adapter and starts a load that shows the dialog.
        handler = getMessageHandler();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("加载中...");
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed here so it is not left attached to a finished activity.
        progressDialog.dismiss();
    }

    /**
     * The rows share three pieces of state. privs holds each coupon and its mutable rollSize,
     * checkedStates maps row position to ticked, and allChecked records whether the last toggle
     * left every row ticked. All changes are reported through the activity's handler.
     */
    class CouponAdapter extends BaseAdapter {
        List<ModelShopPrivs> privs;
        Context context;
        Handler handler;
        /**
         * Keyed by row position, not by coupon id. A position refers to a different coupon after a
         * reload, which is why the map is reset then.
         */
        Map<Integer, Boolean> checkedStates = new HashMap<>();
        /**
         * Only set by the per-row toggle loop and cleared by the spinner listener. selectAll and
         * deselectAll leave it unchanged.
         */
        boolean allChecked = false;

        public CouponAdapter(Context context, Handler handler) {
            this.context = context;
            this.handler = handler;
        }

        public List<ModelShopPrivs> getPrivs() {
            return privs;
        }

        /**
         * Every new list starts fully unchecked. deselectAll writes false for indices 0..size-1.
         * Keys beyond the new size stay unless the map was cleared first, as the spinner listener
         * does.
         */
        public void setPrivs(List<ModelShopPrivs> privs) {
            this.privs = privs;
            deselectAll();//初始化为不选中
        }

        /**
         * Needs privs to be non-null. Writes an entry for every position, so later unboxing of
         * checkedStates.get(i) finds a value.
         */
        public void selectAll() {
            for (int i = 0; i < privs.size(); i++) {
                checkedStates.put(i, true);
            }
        }

        public void deselectAll() {//状态改为不选中
            for (int i = 0; i < privs.size(); i++) {
                checkedStates.put(i, false);
            }
        }

        public Map<Integer, Boolean> getCheckedStates() {
            return checkedStates;
        }

        @Override
        public int getCount() {
            // Returns 0 until the first successful load, so the ListView draws nothing while privs
            // is null.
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Standard view recycling: a new row inflates the layout and caches its child views in
            // a ViewHolder tag, and a recycled row reuses them. Every field is then set again,
            // because a recycled row still shows the last item it held.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.adapter_couponpurchase, null);
                viewHolder = new ViewHolder();
                viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.ad_couponpur_checkBox);
                viewHolder.faceValue = (TextView) convertView.findViewById(R.id.ad_couponpur_unitCost);
                viewHolder.states = (TextView) convertView.findViewById(R.id.ad_couponpur_states);
                viewHolder.couponName = (TextView) convertView.findViewById(R.id.ad_couponpur_stateSize);
                viewHolder.buyMoney = (TextView) convertView.findViewById(R.id.ad_couponpur_buyMoney);
                viewHolder.buySize = (TextView) convertView.findViewById(R.id.ad_couponpur_buySize);
                viewHolder.minusBtn = (ImageButton) convertView.findViewById(R.id.ad_couponpur_ImgBtCencl);
                viewHolder.addBtn = (ImageButton) convertView.findViewById(R.id.ad_couponpur_ImgBtAdd);
                viewHolder.relaLayout = (RelativeLayout) convertView.findViewById(R.id.rela);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if (privs.get(position).priv != null) {
                // A coupon with a non-zero demoney is a cash coupon, shown as its absolute value
                // in 元 with the money background. Otherwise it shows detime as hours with the time
                // background. If priv is null, the recycled row keeps whatever face value and
                // background it had.
                if (privs.get(position).priv.demoney != 0) {//现金
                    viewHolder.faceValue.setText(Math.abs(privs.get(position).priv.demoney) + "元");
                    viewHolder.states.setText("现金优惠");
                    viewHolder.relaLayout.setBackgroundResource(R.mipmap.couponpur_money_);
                } else {
                    viewHolder.faceValue.setText(Math.abs(privs.get(position).priv.detime) + "h");
                    viewHolder.states.setText("小时优惠");
                    viewHolder.relaLayout.setBackgroundResource(R.mipmap.couponpur_time_);
                }
            }
            viewHolder.buySize.setText(privs.get(position).rollSize + "");
            viewHolder.couponName.setText(privs.get(position).privmodname);
            viewHolder.buyMoney.setText("¥ " + privs.get(position).price);//个体价格
            // A position may have no entry yet. In that case the checkbox keeps the recycled row's
            // state instead of unboxing null.
            if (checkedStates.get(position) != null) {//注意一定要判空，该位置可能还没有选中状态
                viewHolder.checkBox.setChecked(checkedStates.get(position));
            }
            // The listeners are replaced on every bind so they capture the current position. Stale
            // listeners from a recycled row would otherwise change the wrong coupon.
            viewHolder.minusBtn.setOnClickListener(
                    new View.OnClickListener() {//减操作
                        @Override
                        public void onClick(View v) {
                            // The quantity range is 0–999 for the + and − buttons. Going below 0
                            // posts code 2, and going above 999 posts code 1. Each change posts 0
                            // then 6, so the row count and the total update together.
                            if (privs.get(position).rollSize > 0) {
                                privs.get(position).rollSize--;
                                handler.sendEmptyMessage(0);//单个商品数量发生变化
                                handler.sendEmptyMessage(6);//更新金额
                            } else {
                                handler.sendEmptyMessage(2);//已经最小了
                            }
                        }
                    }
            );
            viewHolder.addBtn.setOnClickListener(
                    new View.OnClickListener() {//加操作
                        @Override
                        public void onClick(View v) {
                            if (privs.get(position).rollSize < 999) {
                                privs.get(position).rollSize++;
                                handler.sendEmptyMessage(0);//单个商品数量发生变化
                                handler.sendEmptyMessage(6);//更新金额
                            } else {
                                handler.sendEmptyMessage(1);
                            }
                        }
                    }
            );
            viewHolder.buySize.setOnClickListener(//监听点击购买数量
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //显示自定义输入对话框并获取新的数量
                            EditNameDialog dialog = new EditNameDialog(context, privs.get(position).privmodname, privs.get(position).rollSize, 3, new EditNameDialog.Callback() {
                                @Override
                                public void onNumberConfirmed(int count) {
                                    if (count >= 0) {
                                        privs.get(position).rollSize = count;
                                        handler.sendEmptyMessage(0);//单个商品数量发生变化
                                        handler.sendEmptyMessage(6);//更新金额
                                    } else {
                                        handler.sendEmptyMessage(3);
                                    }
                                }
                            });
                            dialog.show();
                        }
                    }
            );
            viewHolder.checkBox.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //对自身被选状态取反
                            if (checkedStates.get(position)) {
                                checkedStates.put(position, false);
                            } else {
                                checkedStates.put(position, true);
                            }
                            //对全部状态具体情况进行遍历
                            for (int i = 0; i < privs.size(); i++) {
                                if (!checkedStates.get(i)) {
                                    handler.sendEmptyMessage(4);//全选状态取消
                                    allChecked = false;//4/5为单项，allChecked全局变量为全部项的情况，需要遍历
                                    break;
                                } else {
                                    allChecked = true;
                                }
                            }
                            if (allChecked) {//每个cb都被选中
                                handler.sendEmptyMessage(5);//全选状态选中
                            }
                            // Sent after the select-all sync so the total always reflects the map
                            // as just changed.
                            handler.sendEmptyMessage(6);//通知Activity更新金额
                        }
                    }
            );
            return convertView;
        }

        /**
         * Caches the child views of one row layout so getView does not look them up again for
         * recycled rows.
         */
        class ViewHolder {
            CheckBox checkBox;
            TextView faceValue;
            TextView states;
            TextView couponName;
            TextView buyMoney;
            TextView buySize;
            ImageButton addBtn;
            ImageButton minusBtn;
            RelativeLayout relaLayout;
        }
    }
}
