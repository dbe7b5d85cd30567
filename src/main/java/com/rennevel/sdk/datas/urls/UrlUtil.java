/*
 * Entry points that mostly pass through to UrlHelper with the file set to CONFIG_NAME. Three
 * methods build their URLs here. getNotifyZFBBaseUrl joins AppApplication.apiSvr with a fixed lebo
 * path and picks the last segment by useWeipay. getSystemUrl reads url_system through its own
 * loadFileConfig. getHeadPicUrl appends a fixed shop path to the base URL.
 */
package com.rennevel.sdk.datas.urls;

import android.content.Context;

import com.rennevel.lebobussiness.AppApplication;

import java.io.InputStream;
import java.util.Properties;

public class UrlUtil implements IConstant {

	public static final String DEFAUTL_CONFIG = CONFIG_NAME;

	/**
	 * @Fields url_base:获取基础URL
	 */
	public static String getBaseUrlFromPropertie(Context context) {
		return UrlHelper.getBaseUrlFromPropertie(context, DEFAUTL_CONFIG);
	}

	/**
	 * @Fields url_base:获取基础URL
	 */
	public static String getBaseUrlFromPropertie(Context context,
			String filename) {
		return UrlHelper.getBaseUrlFromPropertie(context, filename);
	}

	/**
	 * @Fields url_base:获取基础URL
	 */
	public static String getBasePicUrlFromPropertie(Context context) {
		return UrlHelper.getBasePicUrlFromPropertie(context, DEFAUTL_CONFIG);
	}

	/**
	 * @Fields getNotifyZFBBaseUrl:获取支付通知URL
	 */
	public static String getNotifyZFBBaseUrl(boolean useWeipay) {
		// apiSvr S with useWeipay true gives S/lebo/weipayNotice; false gives S/lebo/airpayNotice.
		String url = "";
		if (useWeipay) {
			StringBuilder sb = new StringBuilder();
			sb.append(AppApplication.apiSvr).append(SEPARATOR)
					.append("lebo").append(SEPARATOR).append("weipayNotice");
			url = sb.toString();
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append(AppApplication.apiSvr).append(SEPARATOR)
					.append("lebo").append(SEPARATOR).append("airpayNotice");
			url = sb.toString();
		}

		return url;
	}

	/**
	 * 获取底层服务系统的URL
	 */
	public static String getSystemUrl(Context context) {
		String url = "";
		Properties prop = loadFileConfig(context, DEFAUTL_CONFIG);
		if (prop == null) {
			return url;
		}
		// Unlike UrlHelper.getSystemUrl, this ignores type and returns null, not the text null,
		// when url_system is absent.
		url = prop.getProperty("url_system");
		return url;
	}

	/**
	 * @Fields url_base:获取socketio请求URL
	 */
	public static String getSocketioBaseUrl(Context context, String filename) {
		return UrlHelper.getSocketioBaseUrl(context, filename);
	}

	/**
	 * Relies on the base URL ending with a separator, as the apiSvr-based form does, before
	 * appending vld/shop/uploadShopLogo.
	 */
	public static String getHeadPicUrl(Context context) {
		StringBuilder builder = new StringBuilder();
		builder.append(getBaseUrlFromPropertie(context, DEFAUTL_CONFIG))
				.append("vld").append(SEPARATOR).append("shop")
				.append(SEPARATOR).append("uploadShopLogo");
		return builder.toString();
	}

	public static Properties loadFileConfig(Context context, String filename) {
		Properties prop = null;

		// The stream is closed automatically. prop is null only when the asset can't be opened, a
		// load failure leaves a partly filled Properties, and errors are printed, not thrown.
		try (InputStream is = context.getAssets().open(filename)) {

			prop = new Properties();
			prop.load(is);
		}
		catch ( Exception e ) {
			e.printStackTrace();

		}

		return prop;
	}
}
