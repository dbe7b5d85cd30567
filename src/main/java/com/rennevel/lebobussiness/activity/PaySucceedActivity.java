/*
 * Shows a payment result screen whose title and message come from the name extra, or default to
 * 支付成功. It does extra renewal bookkeeping when the static fromRenew flag is set. The screen stays
 * registered with EventBus while alive and closes on any PaySuccessEvent.
 */
package com.rennevel.lebobussiness.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.rennevel.lebobussiness.AppApplication;
import com.rennevel.lebobussiness.R;
import com.rennevel.lebobussiness.activity.base.BaseActivity;
import com.rennevel.lebobussiness.componets.LEBOTittleBar;
import de.greenrobot.event.EventBus;

public class PaySucceedActivity extends BaseActivity {
    @BindView(R.id.tittleBar)
    LEBOTittleBar tittleBar;
    @BindView(R.id.pay_tv)
    TextView payTv;

    /**
     * Process-wide flag set by other screens before this one opens; it is only read here, never
     * reset, so it keeps its last value for later openings.
     */
    public static boolean fromRenew = false;



    /**
     * A field-less event used only as a signal to close this screen.
     */
    public static class PaySuccessEvent {

    }

    @Override
    public void handleMessage2(Message msg) {
    }

    @Override
    public EditText[] getEditTexts() {
        return new EditText[0];
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first so a PaySuccessEvent can close the screen; onDestroy unregisters.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_paysucceed);
        // The same name extra fills both the title and the body text.
        if (getIntent().getStringExtra("name")!=null){
            tittleBar.setTittle(getIntent().getStringExtra("name"));
            payTv.setText(getIntent().getStringExtra("name"));
        }else {
            tittleBar.setTittle("支付成功");
            payTv.setText("支付成功");
        }
        tittleBar.setLeftBtnImgResource(R.mipmap.back_);
        tittleBar.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PaySucceedActivity.this.finish();
            }
        });
        // After a renewal, if the current user name is among RenewActivity.selectedShopUserNames, the
        // isExpdate is set to 0. A RefreshEvent is then handed to EventBus.
        if (fromRenew) {
            for (int i = 0; i < RenewActivity.selectedShopUserNames.size(); i++) {
                if (AppApplication.getUserName().equals(RenewActivity.selectedShopUserNames.get(i))) {
                    AppApplication.setIsExpdate(0);
                }
            }
            EventBus.getDefault().post(new RenewActivity.RefreshEvent());
        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }

    public void onEventMainThread(PaySuccessEvent event) {
        this.finish();
    }

}
