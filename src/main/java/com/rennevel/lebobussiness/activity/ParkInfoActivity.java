/*
 * Shows the parking details of the first StatusInfoModel in the list passed as the data extra,
 * then asks the server for its charge. onCreate registers with EventBus and calls initView, which
 * fills the header image, plate and park name from that first entry and ends by calling loadCost.
 * loadCost fills the money, the entry date and the elapsed parking time. The pay button forwards
 * the whole list to CouponPalyActivity, and any TokenHolder event closes the screen.
 */
package com.rennevel.lebobussiness.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.rennevel.lebobussiness.AppApplication;
import com.rennevel.lebobussiness.R;
import com.rennevel.lebobussiness.event.TokenHolder;
import com.rennevel.lebobussiness.activity.base.BaseActivity;
import com.rennevel.lebobussiness.util.DateUtils;
import com.rennevel.lebobussiness.util.DialogUtils;
import com.rennevel.lebobussiness.componets.LEBOTittleBar;
import com.rennevel.sdk.api.DiscountApi;
import com.rennevel.sdk.callback.ResultCallback;
import com.rennevel.sdk.datas.models.StatusInfoModel;
import com.rennevel.sdk.datas.results.base.Result;
import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ParkInfoActivity extends BaseActivity {
    @BindView(R.id.tittleBar)
    LEBOTittleBar tittleBar;
    @BindView(R.id.ac_parkinfo_relaMain)
    RelativeLayout relaMain;
    @BindView(R.id.ac_parkinfo_draweeView)
    SimpleDraweeView draweeView;
    @BindView(R.id.ac_parkinfo_money)
    TextView money;
    @BindView(R.id.ac_parkinfo_carName)
    TextView carName;
    @BindView(R.id.ac_parkinfo_pName)
    TextView pName;
    @BindView(R.id.ac_parkinfo_date)
    TextView date;
    @BindView(R.id.ac_parkinfo_time)
    TextView time;
    @BindView(R.id.ac_parkinfo_but)
    Button but;
    /**
     * Set from the intent in initView and read by loadCost and the pay button; only element 0 is
     * displayed.
     */
    ArrayList<StatusInfoModel> statusList;

    @Override
    public void handleMessage2(Message msg) {

    }

    public void initView() {
        tittleBar.setTittle("停车信息");
        tittleBar.setLeftBtnImgResource(R.mipmap.back_);
        tittleBar.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Makes the header twice as wide as it is tall; for example, a screenWidth of 1080 gives a
        // height of 540.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                AppApplication.screenWidth / 2);
        relaMain.setLayoutParams(p);

        // Expects a non-empty list whose first entry has at least one entry picture; the first
        // picture URL is shown in the header.
        statusList = (ArrayList<StatusInfoModel>) getIntent().getSerializableExtra("data");
        draweeView.setImageURI(Uri.parse(statusList.get(0).entrpic.get(0)));
        carName.setText(statusList.get(0).vno);
        pName.setText(statusList.get(0).pname);

        but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(ParkInfoActivity.this, CouponPalyActivity.class);
                Bundle b = new Bundle();
                b.putSerializable("data", statusList);/*把立即支付的订单导航另一个界面*/
                i.putExtras(b);
                startActivity(i);
            }
        });

        // Called last, after statusList is set, because the cost request uses the first entry's
        // id.
        loadCost();
    }

    @Override
    public EditText[] getEditTexts() {
        return new EditText[0];
    }

    public void loadCost() {
        DiscountApi dApi = new DiscountApi(this);
        dApi.getCharging(statusList.get(0).id, new ResultCallback<Result<StatusInfoModel.costModel>>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Result<StatusInfoModel.costModel> result) {
                if (result.getRetcode() == 0) {
                    // Only the first cost element is shown, with the 元 unit appended.
                    money.setText(result.getData().get(0).cost + "元");
                    date.setText(DateUtils.utcToLocalDateTime(statusList.get(0).entertime));

                    Date currentDate = null,beginDate = null;
                    // Both strings must match this pattern: the server's currentTime and the local
                    // time made from entertime. If either fails to parse, the method returns with
                    // money and date filled but time left unchanged.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    try {
                        /**
                         * 当前时间 減 进场时间
                         */
                        currentDate = format.parse(result.getData().get(0).currentTime);
                        beginDate = format.parse(DateUtils.utcToLocalDateTime(statusList.get(0).entertime));
                    } catch (ParseException e) {
                        e.printStackTrace();
                        return;
                    }
                    long diff = currentDate.getTime() - beginDate.getTime();
                    if (diff > 0) {
                        // minutes holds the minutes left over after whole hours. 5,400,000 ms
                        // gives hours 1 and minutes 30, shown as "01小时30分".
                        int minutes = (int) (diff % (60 * 60 * 1000) / 1000 / 60);
                        // hours is not taken modulo 24, so 90,000,000 ms shows as 25 hours 00
                        // minutes.
                        int hours = (int) (diff / 1000 / 60 / 60);
                        time.setText(String.format("%02d", hours) + "小时" + String.format("%02d", minutes) + "分");
                    } else {
                        // A zero or negative difference, when the server time is not after the
                        // entry time, shows 00:00.
                        time.setText("00:00");
                    }
                } else {
                    DialogUtils.showToast(ParkInfoActivity.this, result.getMessage());
                }
            }

            @Override
            public void onFailure(Throwable e) {
                Toast.makeText(getApplicationContext(), R.string.indent_gain_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parkinfo);
        // Registered before the views are filled so a TokenHolder can close the screen at any
        // point; onDestroy unregisters.
        EventBus.getDefault().register(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread for every TokenHolder posted while the screen is
     * registered, whatever the event holds.
     */
    public void onEventMainThread(TokenHolder holder) {
        this.finish();
    }

}
