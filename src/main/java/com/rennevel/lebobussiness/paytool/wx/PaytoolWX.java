package com.rennevel.lebobussiness.paytool.wx;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.rennevel.lebobussiness.paytool.ConstTool;
import com.rennevel.lebobussiness.paytool.ConstWX;
import com.rennevel.lebobussiness.paytool.PayToolNotifyCode;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信 支付
 */
public class PaytoolWX implements PayToolNotifyCode {
	Activity mActivity;
	String mPrice;      //价格，单位分
	String mSubject;    //服务名称
	String mTid;        //商品id
	String mType;
	String mBody;       //服务描述
	ConstWX con;

	private PaytoolWX(Activity activity) {
		this.mActivity = activity;
	}

	public static class PaytoolCreator {

		PaytoolWX paytool;

		public PaytoolCreator(Activity activity) {
			paytool = new PaytoolWX(activity);
		}

		public PaytoolCreator body(String body) {
			paytool.mBody = body;
			return this;
		}

		public PaytoolWX pay() {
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
		con = new ConstTool().getWXConst();
		IWXAPI api = WXAPIFactory.createWXAPI(mActivity, con.app_id);
		if (!api.isWXAppInstalled()) {
			Toast.makeText(mActivity, "请安装微信后使用", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(con.app_id)
			|| TextUtils.isEmpty(con.mch_id)
			|| TextUtils.isEmpty(con.api_key)) {
			Toast.makeText(mActivity, "初始化支付失败", Toast.LENGTH_SHORT).show();
		}
	}
}
