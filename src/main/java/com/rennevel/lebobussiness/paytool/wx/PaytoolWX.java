/*
 * Starts a WeChat Pay app payment. PaytoolCreator collects price, subject, tid, type and body into
 * a PaytoolWX, and its pay() runs the flow. On the calling thread, pay checks for the WeChat app
 * and the merchant constants. On a new thread it posts a unified order to get a prepay_id, signs a
 * PayReq with the same sign routine, and hands the request to WeChat. The creator writes the
 * fields before pay(), and pay must load con before prepayId or sign read it.
 */
package com.rennevel.lebobussiness.paytool.wx;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Xml;
import android.widget.Toast;

import com.rennevel.lebobussiness.R;
import com.rennevel.lebobussiness.paytool.ConstTool;
import com.rennevel.lebobussiness.paytool.ConstWX;
import com.rennevel.lebobussiness.paytool.PayToolNotifyCode;
import com.rennevel.lebobussiness.receivers.SystemMessageNotificationReceiver;
import com.rennevel.sdk.datas.urls.UrlUtil;
import com.rennevel.sdk.signing.RequestSigner;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 微信 支付：统一下单取得 prepay_id 后调起微信，结果由 WXPayEntryActivity 处理
 */
public class PaytoolWX implements PayToolNotifyCode {
	private static final String UNIFIED_ORDER_URL = "https://api.mch.weixin.qq.com/pay/unifiedorder";

	/**
	 * Shared by pay and its worker thread; toasts from the worker are posted back through
	 * runOnUiThread because the worker is not the UI thread.
	 */
	Activity mActivity;
	/**
	 * Sent as total_fee, so the string must be a whole number of fen, e.g. "1000" for 10 yuan.
	 */
	String mPrice;      //价格，单位分
	String mSubject;    //服务名称
	String mTid;        //商品id
	/**
	 * Sent to WeChat as attach.
	 */
	String mType;
	String mBody;       //服务描述
	ConstWX con;

	private PaytoolWX(Activity activity) {
		this.mActivity = activity;
	}

	/**
	 * The fluent setters can be called in any order, but pay() must come last, because the worker
	 * thread reads whatever the setters left in the fields.
	 */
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
		// Reloaded on every payment; prepayId and sign both read con, so it has to be assigned
		// before the thread starts.
		con = new ConstTool().getWXConst();
		final IWXAPI api = WXAPIFactory.createWXAPI(mActivity, con.app_id);
		// This check runs before the constant check, so a missing WeChat app shows its own message
		// even when the configuration is also incomplete.
		if (!api.isWXAppInstalled()) {
			Toast.makeText(mActivity, "请安装微信后使用", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(con.app_id)
			|| TextUtils.isEmpty(con.mch_id)
			|| TextUtils.isEmpty(con.api_key)) {
			Toast.makeText(mActivity, "初始化支付失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// The app id is registered with the WeChat SDK before sendReq, because WeChat accepts
		// requests only from a registered app.
		api.registerApp(con.app_id);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Any network or parse exception leaves prepayId null, which leads to the same
				// pay_fail toast as a reply that has no prepay_id.
				String prepayId = null;
				try {
					prepayId = prepayId();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (TextUtils.isEmpty(prepayId)) {
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mActivity, R.string.pay_fail, Toast.LENGTH_SHORT).show();
						}
					});
					return;
				}
				PayReq req = new PayReq();
				req.appId = con.app_id;
				req.partnerId = con.mch_id;
				req.prepayId = prepayId;
				req.packageValue = "Sign=WXPay";
				req.nonceStr = nonceStr();
				// Unix time in seconds; for example, 1700000000123 ms becomes "1700000000".
				req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
				// These are the lower-case names signed for the client call, not the PayReq field
				// names; the TreeMap gives the ascending key order that sign relies on.
				Map<String, String> signParams = new TreeMap<String, String>();
				signParams.put("appid", req.appId);
				signParams.put("noncestr", req.nonceStr);
				signParams.put("package", req.packageValue);
				signParams.put("partnerid", req.partnerId);
				signParams.put("prepayid", req.prepayId);
				signParams.put("timestamp", req.timeStamp);
				req.sign = sign(signParams);
				// This static flag on SystemMessageNotificationReceiver is raised just before
				// handing off to WeChat, and nothing in this class clears it.
				SystemMessageNotificationReceiver.loginShown = true;
				api.sendReq(req);
			}
		}).start();
	}

	/**
	 * 微信统一下单，返回应答中的 prepay_id
	 */
	private String prepayId() throws Exception {
		// The TreeMap keeps keys sorted, so sign sees them in ascending order and the XML lists
		// them the same way, with sign falling between out_trade_no and spbill_create_ip.
		Map<String, String> params = new TreeMap<String, String>();
		params.put("appid", con.app_id);
		params.put("attach", mType);
		params.put("body", mSubject);
		params.put("detail", mBody);
		params.put("mch_id", con.mch_id);
		params.put("nonce_str", nonceStr());
		params.put("notify_url", UrlUtil.getNotifyZFBBaseUrl(true));
		params.put("out_trade_no", mTid);
		params.put("spbill_create_ip", "127.0.0.1");
		params.put("total_fee", mPrice);
		params.put("trade_type", "APP");
		// The signature is computed before its own key is added, so "sign" is never part of the
		// signed text.
		params.put("sign", sign(params));
		StringBuilder xml = new StringBuilder("<xml>");
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// Each value is wrapped in CDATA, so characters such as & or < in the subject or body
			// need no escaping.
			xml.append("<").append(entry.getKey()).append("><![CDATA[").append(entry.getValue())
					.append("]]></").append(entry.getKey()).append(">");
		}
		xml.append("</xml>");
		Request request = new Request.Builder().url(UNIFIED_ORDER_URL)
				.post(RequestBody.create(MediaType.parse("text/xml; charset=utf-8"), xml.toString())).build();
		XmlPullParser parser = Xml.newPullParser();
		// execute() blocks until the reply arrives, which is why prepayId runs only on the worker
		// thread; the whole body is read into a string before parsing.
		parser.setInput(new StringReader(new OkHttpClient().newCall(request).execute().body().string()));
		// Returns the text of the first prepay_id element; a reply without one ends the loop and
		// returns null.
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG && "prepay_id".equals(parser.getName())) {
				return parser.nextText();
			}
		}
		return null;
	}

	/**
	 * 微信支付签名：按键名排序的 key=value 串末尾接 key=API密钥，MD5 后转大写
	 */
	private String sign(Map<String, String> sortedParams) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : sortedParams.entrySet()) {
			// Null or empty values are skipped, so an empty detail is left out of the signed text.
			if (!TextUtils.isEmpty(entry.getValue())) {
				sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
			}
		}
		// For {a=1, b=""} the text becomes a=1&key= followed by the API key; RequestSigner returns
		// the MD5 as lower-case hex, which is upper-cased here.
		sb.append("key=").append(con.api_key);
		return RequestSigner.hash(sb.toString()).toUpperCase();
	}

	private static String nonceStr() {
		// The result is 32 hex characters: a random UUID with its four hyphens removed.
		return UUID.randomUUID().toString().replace("-", "");
	}
}
