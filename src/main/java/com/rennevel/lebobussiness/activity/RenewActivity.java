/*
 * Lets a merchant choose which shop accounts to renew, set one renewal length in months for all of
 * them, and pay. A server call fills ShopRenewAdapter's list. The adapter's checkedMap and
 * renewMonths hold the selection, and row taps, the select-all box and the month picker all change
 * them. Each change posts what-code 2, and handleMessage2 then rebuilds totalMoney. On confirm,
 * the total is computed again, a pay type is chosen, and an order is created with one JSON entry
 * per checked shop. The order id then goes to the WeChat or Alipay helper. A RefreshEvent on the
 * EventBus clears the selection and reloads the list.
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
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.rennevel.lebobussiness.AppApplication;
import com.rennevel.lebobussiness.MainActivity;
import com.rennevel.lebobussiness.R;
import com.rennevel.lebobussiness.activity.base.BaseActivity;
import com.rennevel.lebobussiness.componets.LEBOTittleBar;
import com.rennevel.lebobussiness.componets.PayPopupWindow;
import com.rennevel.lebobussiness.componets.RenewPopupWindow;
import com.rennevel.lebobussiness.paytool.ali.PaytoolAli;
import com.rennevel.lebobussiness.paytool.wx.PaytoolWX;
import com.rennevel.lebobussiness.util.DateUtils;
import com.rennevel.lebobussiness.util.DialogUtils;
import com.rennevel.lebobussiness.wxapi.WXPayEntryActivity;
import com.rennevel.sdk.api.PayApi;
import com.rennevel.sdk.api.PersonageApi;
import com.rennevel.sdk.callback.ResultCallback;
import com.rennevel.sdk.datas.models.ModelOrder;
import com.rennevel.sdk.datas.models.ModelShopxfInfo;
import com.rennevel.sdk.datas.results.base.Result;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商家续费界面
 */
public class RenewActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.tittleBar)
    LEBOTittleBar tittleBar;
    @BindView(R.id.ac_renew_listview)
    ListView listView;
    @BindView(R.id.ac_renew_renewTime)
    TextView renewTime;
    @BindView(R.id.ac_renew)
    LinearLayout ac_renew;
    @BindView(R.id.ac_renew_affirm)
    TextView affirm;
    @BindView(R.id.noDate)
    RelativeLayout noDate;
    @BindView(R.id.ac_renew_main)
    RelativeLayout main;
    @BindView(R.id.ac_couponpur_checkBox)
    CheckBox checkBox;
    @BindView(R.id.ac_renew_money)
    TextView money;
    /**
     * Shown when the order request starts and dismissed on either a success or a failure reply.
     */
    ProgressDialog progressDialog;
    Handler handler;
    /**
     * Static, so it outlives this instance. It is cleared and refilled with the uname of each
     * checked shop on every pay attempt.
     */
    public static ArrayList<String> selectedShopUserNames = new ArrayList<>();
    /**
     * Sum of xffl × renewMonths over the checked rows, rebuilt from zero each time. For example,
     * checked rows priced 10 and 15 at 6 months give (10 + 15) × 6 = 150.0.
     */
    private double totalMoney = 0;

    @Override
    public EditText[] getEditTexts() {
        // This screen has no input fields, so it returns an empty array.
        return new EditText[0];
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_renew);
        // Static flags on the payment classes, set to true each time this screen is created.
        WXPayEntryActivity.renewing = true;
        PaySucceedActivity.fromRenew = true;
        // Paired with unregister in onDestroy. RefreshEvent reaches onEventMainThread only while
        // this screen is registered.
        EventBus.getDefault().register(this);
        // The adapter and the select-all box post what-codes 0, 1 and 2 through this handler, and
        // handleMessage2 acts on them. It must be set before initView, because the adapter keeps
        // the reference it receives.
        handler = getMessageHandler();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("加载中...");
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void initView() {
        tittleBar.setTittle("商家续费");
        tittleBar.setLeftBtnImgResource(R.mipmap.back_);
        tittleBar.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the launching intent has ISRENEW=true, MainActivity is started before this
                // screen finishes; otherwise the screen only finishes.
                boolean isRenew = getIntent().getBooleanExtra("ISRENEW", false);
                if (isRenew) {
                    Intent i = new Intent();
                    i.setClass(RenewActivity.this, MainActivity.class);
                    startActivity(i);
                }
                RenewActivity.this.finish();
            }
        });

        tittleBar.setRightText("记录");
        tittleBar.setRightTextListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(RenewActivity.this, RenewRecordActivity.class);
                RenewActivity.this.startActivity(intent);
            }
        });
        // Both views go to onClick(View) below, which switches on the view id.
        renewTime.setOnClickListener(this);
        affirm.setOnClickListener(this);
        // The adapter is created before the load starts, so the callback has a target for
        // setShopList.
        adapter = new ShopRenewAdapter(this, handler);
        listView.setAdapter(adapter);
        // The load is asynchronous. Until it returns, shopList is null and getCount reports 0.
        loadRenewList();
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box's new checked state decides whether every row is marked or cleared.
                if (checkBox.isChecked()) {
                    adapter.selectAll();
                } else {
                    adapter.deselectAll();
                }
                adapter.notifyDataSetChanged();
                // Message 2 recomputes the total for the new selection.
                handler.sendEmptyMessage(2);
            }
        });
    }

    /**
     * Created in initView. Every click, message and event path reads through this field.
     */
    private ShopRenewAdapter adapter;

    /**
     * Fetches the renewable shops for the current shop id and switches between the list view and
     * the empty view.
     */
    public void loadRenewList() {
        new PersonageApi(this).getShopxfInfo(AppApplication.getShopId(), new ResultCallback<Result<ModelShopxfInfo>>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Result<ModelShopxfInfo> result) {
                // Retcode 0 with data shows the list. Retcode 0 with no data shows the empty view.
                // Any other retcode shows the empty view plus the server message.
                if (result.getRetcode() == 0) {
                    if (result.getData().size() > 0) {
                        noDate.setVisibility(View.GONE);
                        main.setVisibility(View.VISIBLE);
                        adapter.setShopList(result.getData());
                        adapter.notifyDataSetChanged();
                    } else {
                        noDate.setVisibility(View.VISIBLE);
                        main.setVisibility(View.GONE);
                    }
                } else {
                    noDate.setVisibility(View.VISIBLE);
                    main.setVisibility(View.GONE);
                    DialogUtils.showToast(RenewActivity.this, result.getMessage());
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // A transport failure only shows a toast; both views keep the state they already
                // had.
                Toast.makeText(getApplicationContext(), R.string.indent_gain_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void handleMessage2(Message msg) {
        // Code 0 clears the select-all box, 1 ticks it, and 2 recomputes the total and redraws the
        // rows.
        switch (msg.what) {
            case 0:
                checkBox.setChecked(false);
                break;
            case 1:
                checkBox.setChecked(true);
                break;
            case 2:
                totalMoney = 0;
                for (int i = 0; i < adapter.getShopList().size(); i++) {
                    // Each index needs an entry in checkedMap; setShopList creates one for every
                    // index through deselectAll.
                    if (adapter.getCheckedMap().get(i)) {
                        totalMoney = totalMoney + adapter.getShopList().get(i).xffl * adapter.getRenewMonths();
                    }
                }
                // The double prints with its decimal part, for example "150.0元".
                money.setText(totalMoney + "元");
                // Redraws the rows so each row total matches the current renewMonths.
                adapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Holds the fetched shops and the shared selection. checkedMap maps a row position to its
     * checked state, and renewMonths applies to every row.
     */
    public class ShopRenewAdapter extends BaseAdapter {
        List<ModelShopxfInfo> shopList;
        /**
         * Starts at 6, and RefreshEvent sets it back to 6.
         */
        int renewMonths = 6;
        Map<Integer, Boolean> checkedMap = new HashMap<>();
        /**
         * Set by the scan after a row tap; it decides whether message 1 is sent.
         */
        boolean allChecked = false;
        Context context;
        Handler handler;

        public ShopRenewAdapter(Context context, Handler handler) {
            this.context = context;
            this.handler = handler;
        }

        /**
         * Returns a boxed Integer, which callers unbox when they multiply by a price.
         */
        public Integer getRenewMonths() {
            return renewMonths;
        }

        public void setRenewMonths(int renewMonths) {
            this.renewMonths = renewMonths;
        }

        /**
         * Replacing the list clears every mark, so no selection carries over from the old rows.
         * The new list must not be null, since deselectAll walks it.
         */
        public void setShopList(List<ModelShopxfInfo> shopList) {
            this.shopList = shopList;
            deselectAll();
        }

        /**
         * Marks indexes 0 up to size − 1 and needs shopList to be set.
         */
        public void selectAll() {
            for (int i = 0; i < shopList.size(); i++) {
                checkedMap.put(i, true);
            }
        }

        public void deselectAll() {
            for (int i = 0; i < shopList.size(); i++) {
                checkedMap.put(i, false);
            }
        }

        public Map<Integer, Boolean> getCheckedMap() {
            return checkedMap;
        }

        public List<ModelShopxfInfo> getShopList() {
            return shopList;
        }

        @Override
        public int getCount() {
            // Reports 0 until the first load returns.
            return shopList == null ? 0 : shopList.size();
        }

        @Override
        public Object getItem(int position) {
            return shopList == null ? null : shopList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; rows are identified by position only.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // A new row view is inflated on every call, so the listener below always belongs to
            // this row's position.
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_renew, null);
            final LinearLayout renewLayout = (LinearLayout) view.findViewById(R.id.ad_renew);
            TextView renewName = (TextView) view.findViewById(R.id.ad_renew_name);
            TextView renewValidDay = (TextView) view.findViewById(R.id.ad_renew_validDay);
            TextView renewUnitPrice = (TextView) view.findViewById(R.id.ad_renew_unitPrice);
            TextView renewMoney = (TextView) view.findViewById(R.id.ad_renew_money);
            TextView renewTime = (TextView) view.findViewById(R.id.ad_renew_time);
            RelativeLayout validTime = (RelativeLayout) view.findViewById(R.id.validTime);
            renewName.setText(shopList.get(position).shopname);
            renewValidDay.setText(shopList.get(position).diffDay + "天");
            renewUnitPrice.setText(shopList.get(position).xffl + "元");
            // Row total is the unit price × renewMonths; for example, 10 at 6 months shows 60.
            renewMoney.setText(shopList.get(position).xffl * renewMonths + "元");
            if (checkedMap.get(position)) {
                renewLayout.setBackgroundResource(R.mipmap.ad_renew_ok);
            } else {
                renewLayout.setBackgroundResource(R.color.lucency);
            }
            // The end date is xfstartdate moved forward by renewMonths. The order later sends the
            // same value as endtime.
            renewTime.setText(DateUtils.addMonths(shopList.get(position).xfstartdate, renewMonths));
            renewLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap flips this row's entry and swaps its background to match.
                    if (checkedMap.get(position)) {
                        checkedMap.put(position, false);
                        renewLayout.setBackgroundResource(R.color.lucency);
                    } else {
                        checkedMap.put(position, true);
                        renewLayout.setBackgroundResource(R.mipmap.ad_renew_ok);
                    }
                    // Stops at the first unchecked row and sends 0. If no row is unchecked,
                    // allChecked ends true and message 1 ticks the box. For example, ticking the
                    // last open row of three sends 1.
                    for (int j = 0; j < shopList.size(); j++) {
                        if (!checkedMap.get(j)) {
                            handler.sendEmptyMessage(0);
                            allChecked = false;
                            break;
                        } else {
                            allChecked = true;
                        }
                    }
                    if (allChecked) {
                        handler.sendEmptyMessage(1);
                    }
                    // Sent on every tap, so the total follows each change.
                    handler.sendEmptyMessage(2);
                }
            });
            return view;
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Same exit rule as the title-bar back button.
        boolean isRenew = getIntent().getBooleanExtra("ISRENEW", false);
        if (isRenew) {
            Intent i = new Intent();
            i.setClass(RenewActivity.this, MainActivity.class);
            startActivity(i);
        }
        RenewActivity.this.finish();
    }

    /**
     * An empty marker event; posting it to the default EventBus makes this screen reset and
     * reload.
     */
    public static class RefreshEvent {

    }

    /**
     * EventBus delivers onEventMainThread on the main thread, so this method can change views.
     */
    public void onEventMainThread(RefreshEvent refreshEvent) {
        if (adapter.getShopList() != null) {
            adapter.getShopList().clear();
        }
        adapter.allChecked = false;
        // The list was just cleared, so this loop runs zero times. The marks are rebuilt when
        // setShopList runs after the reload.
        adapter.deselectAll();
        adapter.setRenewMonths(6);
        totalMoney = 0;
        checkBox.setChecked(false);
        money.setText(totalMoney + "元");
        loadRenewList();
    }

    /**
     * Routes the two bound views: the month picker and the confirm button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ac_renew_renewTime:
                // The popup opens at the current month count. When confirmed, the chosen value
                // updates every row and the total.
                new RenewPopupWindow(this, ac_renew, adapter.getRenewMonths(), new RenewPopupWindow.RenewListener() {
                    @Override
                    public void onRenewConfirmed(int months) {
                        adapter.setRenewMonths(months);
                        adapter.notifyDataSetChanged();
                        handler.sendEmptyMessage(2);
                    }
                });
                break;
            case R.id.ac_renew_affirm:
                // The total is recomputed here from checkedMap rather than read from the last
                // message-2 result.
                totalMoney = 0;
                Map<Integer, Boolean> checkedMap = adapter.getCheckedMap();
                for (int z = 0; z < adapter.getShopList().size(); z++) {
                    if (checkedMap.get(z)) {
                        totalMoney = totalMoney + adapter.getShopList().get(z).xffl * adapter.getRenewMonths();
                    }
                }
                // A total of exactly zero stops before any pay type is offered. This happens with
                // no rows checked, or when all checked rows are priced 0.
                if (totalMoney == 0){
                    DialogUtils.showToast(getApplicationContext(),"请选择商家账户后支付");
                    return;
                }
                new PayPopupWindow(this, ac_renew, totalMoney, new PayPopupWindow.PayTypeListener() {
                    @Override
                    public void onPayTypeSelected(String payType) {
                        // "1" leads to PaytoolWX and "2" to PaytoolAli. Any other type only asks
                        // the user to choose.
                        if (payType == "1" || payType == "2") {
                            PayApi payApi = new PayApi(getApplicationContext());
                            JSONArray bizCtxs = new JSONArray();
                            // Clearing first leaves the list holding only the user names of shops
                            // in this order.
                            if (selectedShopUserNames != null){
                                selectedShopUserNames.clear();
                            }
                            try {
                                int size = adapter.getShopList().size();
                                for (int i = 0; i < size; i++) {
                                    if (adapter.getCheckedMap().get(i)) {
                                        // One object per checked shop: shopid, starttime
                                        // (xfstartdate), endtime (from the same addMonths used in
                                        // the rows) and fee (for example 10 × 6 = 60).
                                        bizCtxs.put(new JSONObject().put("shopid", adapter.getShopList().get(i).shopid)
                                                .put("starttime", adapter.getShopList().get(i).xfstartdate)
                                                .put("endtime", DateUtils.addMonths(adapter.getShopList().get(i).xfstartdate, adapter.getRenewMonths().intValue()))
                                                .put("fee", adapter.getShopList().get(i).xffl * adapter.getRenewMonths()));
                                        selectedShopUserNames.add(adapter.getShopList().get(i).uname);
                                    }
                                }
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                            // The month count and the total are sent as strings, for example "6"
                            // and "150.0", with the entries sent as a JSON array string.
                            payApi.createShopXfOrder(AppApplication.getShopId(), AppApplication.getShopName(), adapter.getRenewMonths()+"", totalMoney+"", bizCtxs.toString(),
                                    new ResultCallback<Result<ModelOrder>>() {
                                        @Override
                                        public void onStart() {
                                            if (progressDialog != null) {
                                                progressDialog.show();
                                            }
                                        }

                                        @Override
                                        public void onSuccess(Result<ModelOrder> result) {
                                            if (progressDialog != null) {
                                                progressDialog.dismiss();
                                            }
                                            // Retcode 0 hands the first order's id to a pay
                                            // helper. Any other code except −2 shows the server
                                            // message, and −2 shows the generic failure text.
                                            if (result.getRetcode() == 0) {
                                                if (payType == "1") {
                                                    // The WeChat helper gets the total × 100, rounded to
                                                    // a whole number; for example, 150.0 becomes
                                                    // "15000".
                                                    new PaytoolWX.PaytoolCreator(RenewActivity.this)
                                                            .tid(result.getData().get(0).id)
                                                            .price(Math.round(totalMoney * 100) + "")
                                                            .type("9")
                                                            .body("商户名称：" + AppApplication.getShopName())
                                                            .subject(getResources().getString(R.string.app_nameacronym) + "商家续费,商户名称：" + AppApplication.getShopName())
                                                            .pay();
                                                } else {
                                                    // The Alipay helper gets the total as a decimal
                                                    // string, for example "150.0".
                                                    new PaytoolAli.PaytoolCreator(RenewActivity.this)
                                                            .tid(result.getData().get(0).id)
                                                            .price(totalMoney + "")
                                                            .type("9")
                                                            .body("商户名称：" + AppApplication.getShopName())
                                                            .subject(getResources().getString(R.string.app_nameacronym) + "商家续费,商户名称：" + AppApplication.getShopName())
                                                            .pay();
                                                }
                                            } else if (result.getRetcode() != -2) {
                                                Toast.makeText(getApplicationContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(getApplicationContext(), R.string.indent_gain_fail, Toast.LENGTH_SHORT).show();
                                            }

                                        }

                                        @Override
                                        public void onFailure(Throwable error) {
                                            if (progressDialog != null) {
                                                progressDialog.dismiss();
                                            }
                                            Toast.makeText(getApplicationContext(), R.string.indent_gain_fail, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                        } else {
                            Toast.makeText(getApplicationContext(), "请选择支付方式", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                break;
        }
    }
}
