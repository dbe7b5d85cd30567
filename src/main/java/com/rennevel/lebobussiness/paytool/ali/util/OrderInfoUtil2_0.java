/*
 * Builds the Alipay app-pay order string in three steps. buildOrderParamMap gathers the request
 * fields, buildOrderParam joins them URL-encoded, and getSign signs the same map joined without
 * encoding. Both joins go through join, which sorts the keys, so the signed text and the sent text
 * list the fields in the same order. getSign's result already carries its "sign=" prefix.
 */
package com.rennevel.lebobussiness.paytool.ali.util;

import android.content.Context;
import android.util.Base64;

import com.rennevel.sdk.datas.urls.UrlUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 支付宝 APP 支付订单串：参数表、参数串与 RSA2 签名
 */
public class OrderInfoUtil2_0 {

	/**
	 * 构造支付订单参数列表
	 *
	 * @param app_id  支付宝分配的应用id
	 * @param subject 商品名称
	 * @param type    支付类型（PayToolNotifyCode），异步通知时原样带回
	 * @param price   金额，单位元
	 * @param tid     商户订单号
	 */
	public static Map<String, String> buildOrderParamMap(String app_id, String subject, String type, String price, String tid, Context context) {
		// The HashMap's order does not matter, because join sorts the keys before any output.
		Map<String, String> keyValues = new HashMap<String, String>();

		JSONObject biz = new JSONObject();
		// A null price or subject leaves that key out of biz_content, since Android's
		// JSONObject.put with a null value removes the mapping.
		try {
			biz.put("timeout_express", "30m");
			biz.put("product_code", "QUICK_MSECURITY_PAY");
			biz.put("total_amount", price);
			biz.put("subject", subject);
			biz.put("out_trade_no", tid);
			biz.put("passback_params", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		keyValues.put("app_id", app_id);
		keyValues.put("biz_content", biz.toString());
		keyValues.put("charset", "utf-8");
		keyValues.put("method", "alipay.trade.app.pay");
		keyValues.put("sign_type", "RSA2");
		// The timestamp comes from the device clock in the default time zone, in the form
		// yyyy-MM-dd HH:mm:ss; Locale.CHINA only fixes how the digits are formatted.
		keyValues.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
		keyValues.put("version", "1.0");
		keyValues.put("notify_url", UrlUtil.getNotifyZFBBaseUrl(false));
		return keyValues;
	}

	/**
	 * 构造支付订单参数信息：按键名排序，key=URL编码后的value，以&连接
	 */
	public static String buildOrderParam(Map<String, String> map) {
		return join(map, true);
	}

	/**
	 * 对支付参数信息进行签名：对按键名排序、未编码的 key=value 串做 SHA256withRSA
	 *
	 * @param map    待签名参数
	 * @param rsaKey PKCS8 格式的私钥（Base64）
	 * @return "sign=" + URL编码后的签名
	 */
	public static String getSign(Map<String, String> map, String rsaKey) {
		String oriSign = "";
		try {
			// The key text must be Base64 of a PKCS8 private key. A malformed key makes
			// generatePrivate throw, and the catch then leaves oriSign empty, so the result is
			// just "sign=".
			PrivateKey key = KeyFactory.getInstance("RSA")
					.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(rsaKey, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA256withRSA");
			signature.initSign(key);
			// Signs the sorted, unencoded join, such as
			// app_id=...&biz_content={...}&charset=utf-8&..., not the URL-encoded form that
			// buildOrderParam produces.
			signature.update(join(map, false).getBytes("UTF-8"));
			// NO_WRAP keeps the Base64 text on one line; the URL encoding below turns its + / =
			// characters into %2B %2F %3D.
			oriSign = Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "sign=" + encode(oriSign);
	}

	private static String join(Map<String, String> map, boolean isEncode) {
		List<String> keys = new ArrayList<String>(map.keySet());
		Collections.sort(keys);
		StringBuilder sb = new StringBuilder();
		for (String key : keys) {
			// The separator goes before every pair except the first, so {b=2, a=1} joins to
			// a=1&b=2 with no trailing &.
			if (sb.length() > 0) {
				sb.append("&");
			}
			String value = map.get(key);
			sb.append(key).append("=").append(isEncode ? encode(value) : value);
		}
		return sb.toString();
	}

	/**
	 * URLEncoder turns spaces into +, so "a b" becomes a+b; UTF-8 is supported on every Java
	 * platform, so the fallback that returns the raw string is not reached in practice.
	 */
	private static String encode(String str) {
		try {
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return str;
		}
	}
}
