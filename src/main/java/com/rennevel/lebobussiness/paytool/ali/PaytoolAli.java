/*
 * Runs one Alipay payment. PaytoolCreator fills price, subject, tid, type and body on a private
 * instance. pay() checks that Alipay is installed (on Android N and later), fetches keys from
 * ConstTool and stops with a toast if any are empty. payV2 then builds and signs the order string
 * and passes it to the SDK's PayTask on a background thread. The result returns to mHandler, which
 * shows a toast and sets the activity result: 1 and finish on success, 2 on failure.
 */
package com.rennevel.lebobussiness.paytool.ali;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.rennevel.lebobussiness.R;
import com.rennevel.lebobussiness.activity.PaySucceedActivity;
import com.rennevel.lebobussiness.paytool.ConstAli;
import com.rennevel.lebobussiness.paytool.ConstTool;
import com.rennevel.lebobussiness.paytool.PayToolNotifyCode;
import com.rennevel.lebobussiness.paytool.ali.util.OrderInfoUtil2_0;
import com.rennevel.lebobussiness.receivers.SystemMessageNotificationReceiver;

import java.util.Map;

/**
 * 支付宝 支付
 */
public class PaytoolAli implements PayToolNotifyCode {
	Activity mActivity;
	String mPrice;      //价格
	String mSubject;    //服务名称
	String mTid;        //商品id
	String mType;
	String mBody;       //服务描述
	ConstAli con;
	
    private static final int SDK_PAY_FLAG = 1;    //处理支付消息
    private static final int SDK_AUTH_FLAG = 2;   //处理签约相关消息

	/**
	 * The alipays URI is resolved through the package manager; no matching activity means Alipay
	 * counts as not installed.
	 */
	public static boolean checkAliPayInstalled(Context context) {
		Uri uri = Uri.parse("alipays://platformapi/startApp");
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		ComponentName componentName = it.resolveActivity(context.getPackageManager());
		return componentName != null;
	}

	private PaytoolAli(Activity activity) {
		this.mActivity = activity;
	}

	/**
	 * Each setter writes straight into the wrapped instance. pay() starts the payment at once,
	 * while create() returns the instance without paying; any field that was never set stays null.
	 */
	public static class PaytoolCreator {

		PaytoolAli paytool;

		public PaytoolCreator(Activity activity) {
			paytool = new PaytoolAli(activity);
		}

		public PaytoolCreator body(String body) {
			paytool.mBody = body;
			return this;
		}

		public PaytoolAli create() {
			return paytool;
		}

		public PaytoolAli pay() {
			paytool.pay();
			return paytool;
		}

		public PaytoolCreator price(String price) {
			paytool.mPrice = price;
			return this;
		}


		public PaytoolCreator subject(String subject) {
			paytool.mSubject = subject;
			return this;
		}

		public PaytoolCreator tid(String tid) {
			paytool.mTid = tid;
			return this;
		}

		public PaytoolCreator type(String type) {
			paytool.mType = type;
			return this;
		}
	}

	public void pay() {
	// The installation check runs only on API 24 and later; older devices go straight to reading
	// the keys.
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			if ( ! checkAliPayInstalled(mActivity)) {
				Toast.makeText(mActivity, "请安装支付宝后使用", Toast.LENGTH_SHORT).show();
				return;
		    }
	    }
		ConstTool ct = new ConstTool();
		// Missing partner, seller or rsa_private ends the attempt with a toast, and payV2 is never
		// reached.
		con = ct.getAliConst();
		if (
			TextUtils.isEmpty(con.partner)
			|| TextUtils.isEmpty(con.seller)
			|| TextUtils.isEmpty(con.rsa_private)) {
			Toast.makeText(mActivity, "初始化支付失败", Toast.LENGTH_SHORT).show();
		}

		else {
 				payV2();
		}
	}

	public void payV2() {
		// A missing app_id or private key shows an alert whose button finishes the activity, so no
		// order is built.
		if (TextUtils.isEmpty(con.app_id) || TextUtils.isEmpty(con.rsa_private)) {
            new AlertDialog.Builder(this.mActivity)
			.setTitle("警告")
			.setMessage("需要配置APPID | RSA_PRIVATE")
			.setPositiveButton("确定",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					PaytoolAli.this.mActivity.finish();
				}
			}).show();
			return;
		}

		// The order is built in three steps: a parameter map, an unsigned query string from that
		// map, and a signature over the same map. The signature is appended after an "&" exactly
		// as getSign returns it.
		Map<String, String> params = OrderInfoUtil2_0.buildOrderParamMap(con.app_id, mSubject, mType, mPrice, mTid, this.mActivity);

		String orderParam = OrderInfoUtil2_0.buildOrderParam(params);    //根据参数拼接订单信息

		String sign = OrderInfoUtil2_0.getSign(params, con.rsa_private);
		final String orderInfo = orderParam + "&" + sign;  //根据参数拼接订单信息

		Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // PayTask.payV2 blocks until Alipay returns, which is why it runs on its own
                // thread, and the true argument asks the SDK to show its loading indicator.
                PayTask alipay = new PayTask(mActivity);
		// The flag is set before paying and cleared only in the failure branch of the handler;
		// success and the "8000" pending case leave it set.
		SystemMessageNotificationReceiver.loginShown=true;
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());
                // The result map is handed to mHandler so that the toasts and activity calls run
                // on the handler's thread, not the worker thread.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
            Thread payThread = new Thread(payRunnable);
            payThread.start();
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            @SuppressWarnings("unused")
            String resultInfo;
            String resultStatus;

            switch (msg.what) {
                case SDK_PAY_FLAG:
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);

                    resultInfo = payResult.getResult();
                    resultStatus = payResult.getResultStatus();
                    // On "9000" the activity gets result 1 and is finished, then
                    // PaySucceedActivity is started. On "8000" only a pending toast is shown and
                    // no result is set.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        //支付成功
				Toast.makeText(mActivity, R.string.pay_success, Toast.LENGTH_SHORT).show();
                        Log.e("pay", payResult.toString());

				mActivity.setResult(1);

				mActivity.finish();
				mActivity.startActivity(new Intent(mActivity, PaySucceedActivity.class));

                    }
					else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            //支付结果
				Toast.makeText(mActivity, R.string.pay_checking, Toast.LENGTH_SHORT).show();
                        }
						else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
					SystemMessageNotificationReceiver.loginShown = false;
                            // Any other status, including a user cancel, sets result 2 and leaves
                            // the activity open.
                            Toast.makeText(mActivity, R.string.pay_fail, Toast.LENGTH_SHORT).show();
					mActivity.setResult(2);

                        }
                    }
                    break;
                default:
                    break;
            }
        };
    };
}
