/*
 * Shows one renewal record passed in by the launching screen. onCreate reads the Serializable
 * "item" extra as a ModelShopXfHis. initView then copies its fields into the bound text views, and
 * nothing on this screen can be edited.
 */
package com.rennevel.lebobussiness.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.rennevel.lebobussiness.R;
import com.rennevel.lebobussiness.activity.base.BaseActivity;
import com.rennevel.lebobussiness.componets.LEBOTittleBar;
import com.rennevel.sdk.datas.models.ModelShopxfInfo;

/**
 * 续费详情界面
 */
public class RenewRcDetailsActivity extends BaseActivity {

    @BindView(R.id.tittleBar)
    LEBOTittleBar tittleBar;
    @BindView(R.id.ac_renewRcdet_time)
    TextView time;
    @BindView(R.id.ac_renewRcdet_startTime)
    TextView startTime;
    @BindView(R.id.ac_renewRcdet_endTime)
    TextView endTime;
    @BindView(R.id.ac_renewRcdet_mold)
    TextView payTool;
    @BindView(R.id.ac_renewRcdet_money)
    TextView money;
    @BindView(R.id.ac_renewRcdet_name)
    TextView name;
    @BindView(R.id.ac_renewRcdet_number)
    TextView number;
    @BindView(R.id.ac_renewRcdet_renewNumber)
    TextView renewNumber;
    @BindView(R.id.ac_renewRcdet_renewTime)
    TextView renewTime;
    /**
     * Set once in onCreate and read throughout initView, so the caller must supply the "item"
     * extra.
     */
    private ModelShopxfInfo.ModelShopXfHis shopHistory;

    @Override
    public EditText[] getEditTexts() {
        // This screen has no input fields, so it returns an empty array.
        return new EditText[0];
    }

    /**
     * This screen handles no messages.
     */
    @Override
    public void handleMessage2(Message msg) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_renewrcdetails);
        // Must run before initView. A missing extra leaves this field null, which initView then
        // dereferences.
        shopHistory = (ModelShopxfInfo.ModelShopXfHis)getIntent().getSerializableExtra("item");
        initView();
    }

    public void initView(){
        tittleBar.setTittle("续费详情");
        tittleBar.setLeftBtnImgResource(R.mipmap.back_);
        tittleBar.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RenewRcDetailsActivity.this.finish();
            }
        });
        // Each record field fills one view: time, start and end dates, pay tool, amount, shop
        // name, buyer and shop user names, and xftimes.
        time.setText(shopHistory.time);
        startTime.setText(shopHistory.starttime);
        endTime.setText(shopHistory.endtime);
        payTool.setText(shopHistory.paytool);
        money.setText(shopHistory.xfmoney);
        name.setText(shopHistory.shopname);
        number.setText(shopHistory.buyeruname);
        renewNumber.setText(shopHistory.shopuname);
        renewTime.setText(shopHistory.xftimes);
    }
}
