/*
 * Receives WeChat Pay results. onCreate builds the WeChat API from the configured app id and
 * passes the launching intent to handleIntent, which calls back onResp. A zero error code switches
 * the screen to the success layout. During a renewal it also marks the current user as not expired
 * when that user's name is among the selected shops, and posts a refresh event. Any other code
 * shows a failure toast and closes the activity, which also closes whenever a PaySuccessEvent is
 * posted.
 */
package com.rennevel.lebobussiness.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rennevel.lebobussiness.AppApplication;
import com.rennevel.lebobussiness.R;
import com.rennevel.lebobussiness.activity.RenewActivity;
import com.rennevel.lebobussiness.activity.base.BaseActivity;
import com.rennevel.lebobussiness.componets.LEBOTittleBar;
import com.rennevel.lebobussiness.paytool.ConstTool;
import com.rennevel.lebobussiness.paytool.ConstWX;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	private IWXAPI wxApi;
	/**
	 * Static flag read in onResp; when true, a successful payment is treated as a renewal.
	 */
	public static boolean renewing = false;
	private TextView tipsView;


	/**
	 * Empty marker event; posting it finishes this activity while it is registered.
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
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered before the app-id check, so even after the early return below onDestroy still
		// has a registration to undo.
		EventBus.getDefault().register(this);
		Log.d("WXPayEntryActivity", "onCreate");
		new ConstTool();
		ConstWX constWX = ConstTool.getWXConst();

		// Without an app id the API is not created, and the activity stays open showing only the
		// toast.
		if(TextUtils.isEmpty(constWX.app_id)) {
			Toast.makeText(getApplicationContext(), "调起支付失败", Toast.LENGTH_SHORT).show();
			return;
		}
		wxApi = WXAPIFactory.createWXAPI(this, constWX.app_id);
    	wxApi.handleIntent(getIntent(), this);


	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus calls a method with this name on the main thread for each posted PaySuccessEvent.
	 */
	public void onEventMainThread(PaySuccessEvent event) {
		this.finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replace the stored intent so later getIntent calls see the new delivery, then let the
		// API dispatch it.
		setIntent(intent);
    	wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d("WXPayEntryActivity", "onPayFinish, errCode = " + resp.errCode);
		// 0 is the WeChat SDK's success code; cancellations and errors are nonzero and go to the
		// else branch.
		if(resp.errCode == 0) {
			// 显示支付成功页面
			setContentView(R.layout.activity_pay_success);
			tipsView = (TextView) findViewById(R.id.tvPaySuccessTips);
			LEBOTittleBar titleBar = (LEBOTittleBar) findViewById(R.id.LEBOTitlePaySuccess);
			titleBar.setLeftBtnImgResource(R.mipmap.back_);
			titleBar.setTittle("支付成功");
			titleBar.setLeftBtnListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});
			new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// 续费时更新匹配店铺的状态并通知刷新
			if (renewing) {
				// Each selected name is compared with the logged-in user name, and a match sets
				// the expiry flag to 0.
				for (int i = 0; i < RenewActivity.selectedShopUserNames.size(); i++) {
					if(AppApplication.getUserName().equals(RenewActivity.selectedShopUserNames.get(i))) {
						AppApplication.setIsExpdate(0);
					}
				}
				// Posted after the loop so subscribers refresh with the updated expiry flag.
				EventBus.getDefault().post(new RenewActivity.RefreshEvent());
			}

		} else {
			Toast.makeText(getApplicationContext(),
					"支付失败\u05a7", Toast.LENGTH_SHORT).show();
			finish();
		}

	}
}
