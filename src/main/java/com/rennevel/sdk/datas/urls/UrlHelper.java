/*
 * Builds server URLs from a properties file read from the app's assets. Each builder that needs
 * the file loads it again through loadFileConfig and returns an empty string when it can't be
 * opened. Otherwise the builder joins protocol, host or domain name, port and path keys with the
 * IConstant separators. In most builders the type key chooses between a host-and-port form (0) and
 * a domain-name form. getBaseUrlFromPropertie chooses by AppApplication's apiSvr instead, and
 * getDownloadHeadPicFileUrl uses apiSvr without reading the file.
 */
package com.rennevel.sdk.datas.urls;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.rennevel.lebobussiness.AppApplication;
import com.rennevel.sdk.others.LogTool;

import java.io.InputStream;
import java.util.Properties;

public class UrlHelper implements IConstant {

	/**
	 * @Fields url_base:获取基础URL
	 */
	public static String getBaseUrlFromPropertie(Context context,
			String filename) {
		String url = "";
		Properties prop = loadFileConfig(context, filename);
		if (prop == null) {
			return url;
		}
		// A missing api or lbrest key becomes the text null in the URL, because StringBuilder
		// appends a null String as null.
		String lbrest = prop.getProperty("lbrest");
		String apiroot = prop.getProperty("api");
		StringBuilder sb = new StringBuilder();
		// With no apiSvr, protocol, host_base and port_base are the prefix; otherwise apiSvr is.
		// Example: apiSvr T, api a, lbrest r gives T/a/r/.
		if (AppApplication.getApiSvr() == null) {
			sb.append(prop.getProperty("protocol")).append(prop.getProperty("host_base")).append(COLON)
					.append(prop.getProperty("port_base")).append(SEPARATOR).append(apiroot)
					.append(SEPARATOR).append(lbrest).append(SEPARATOR);
			url = sb.toString();
		} else {
			sb.append(AppApplication.getApiSvr()).append(SEPARATOR)
					.append(apiroot).append(SEPARATOR).append(lbrest)
					.append(SEPARATOR);

			url = sb.toString();
		}
		return url;
	}

	/**
	 * @Fields url_base:获取基础URL
	 */
	public static String getBasePicUrlFromPropertie(Context context,
			String filename) {
		String url = "";
		Properties prop = loadFileConfig(context, filename);
		if (prop == null) {
			return url;
		}

		final String type = prop.getProperty("type");
		LogTool.log("prop", "type = " + type);
		// type must be present, because equals is called on it and a missing key throws
		// NullPointerException; any value other than 0 takes the domain-name branch.
		if (type.equals("0")) {
			final String host = prop.getProperty("host_base");
			final String port = prop.getProperty("port_base");
			final String protocol = prop.getProperty("protocol");
			final String lbrest = prop.getProperty("lbrest");
			StringBuilder sb = new StringBuilder();
			sb.append(protocol).append(host).append(COLON).append(port)
					.append(SEPARATOR).append(lbrest).append(SEPARATOR)
					.append("uploads").append(SEPARATOR);

			url = sb.toString();
		} else {
			final String lbrest = prop.getProperty("lbrest");
			final String apiroot = prop.getProperty("api");

			final String protocol = prop.getProperty("protocol");
			final String domainname = prop.getProperty("domainname");
			StringBuilder sb = new StringBuilder();
			sb.append(protocol).append(domainname)
					.append(SEPARATOR).append(apiroot).append(SEPARATOR)
					.append(lbrest).append(SEPARATOR);

			url = sb.toString();
		}
		return url;
	}

	/**
	 * @Fields url_base:获取通知URL
	 */
	public static String getNotifyBaseUrl(Context context, String filename) {
		String url = "";
		Properties prop = loadFileConfig(context, filename);
		if (prop == null) {
			return url;
		}
		String type = prop.getProperty("type");
		if (type.equals("0")) {

			final String host = prop.getProperty("host_notify");
			final String port = prop.getProperty("port_notify");

			final String protocol = prop.getProperty("protocol");
			StringBuilder sb = new StringBuilder();
			sb.append(protocol).append(host).append(COLON).append(port);

			url = sb.toString();

		} else {

			final String protocol = prop.getProperty("protocol");
			final String notifyMainName = prop.getProperty("notifymainname");
			StringBuilder sb = new StringBuilder();
			// Only protocol and notifymainname are joined, with no port or path added.
			sb.append(protocol).append(notifyMainName);
			url = sb.toString();
		}
		return url;

	}

	/**
	 * @Fields url_base:获取socketio请求URL
	 */
	public static String getSocketioBaseUrl(Context context, String filename) {
		String url = "";
		Properties prop = loadFileConfig(context, filename);
		if (prop == null) {
			return url;
		}
		String type = prop.getProperty("type");
		if (type.equals("0")) {

			final String host = prop.getProperty("host_base");
			final String port = prop.getProperty("port_base");

			final String protocol = prop.getProperty("protocol");
			StringBuilder sb = new StringBuilder();
			sb.append(protocol).append(host).append(COLON).append(port);

			url = sb.toString();
		} else {
			final String protocol = prop.getProperty("protocol");
			final String domainname = prop.getProperty("domainname");

			StringBuilder sb = new StringBuilder();
			sb.append(protocol).append(domainname);
			url = sb.toString();
		}
		return url;

	}

	private static Properties loadFileConfig(Context context, String filename) {

		LogTool.log("prop", "loadFileConfig!");

		Properties prop = null;
		// try-with-resources closes the stream whether or not load succeeds. Exceptions are
		// printed and swallowed, so prop is null only when opening fails, and it may be partly
		// filled when load fails.
		try (InputStream is = context.getAssets().open(filename)) {

			prop = new Properties();
			prop.load(is);
		}
		catch (Exception e) {
			e.printStackTrace();

		}
		return prop;
	}

	/**
	 * Returns null for a null or empty path; path is appended right after apiSvr, so it must
	 * start with its own separator when one is needed.
	 */
	public static Uri getDownloadHeadPicFileUrl(String path, Context context) {
		if (TextUtils.isEmpty(path)){
			return null;
		}
		StringBuilder sbuilder = new StringBuilder();
		sbuilder.append(AppApplication.apiSvr).append(path);
		return Uri.parse(sbuilder.toString());
	}

	public static String getSystemUrl(Context context) {
		String url = "";
		// Always reads CONFIG_NAME, not a file the caller picks; type 0 selects url_system and any
		// other value selects systemmaintain, and a missing key yields the text null.
		Properties prop = loadFileConfig(context, IConstant.CONFIG_NAME);
		if (prop == null) {
			return url;
		}
		String type = prop.getProperty("type");
		StringBuilder sb = new StringBuilder();
		if (type.equals("0")) {
			url = sb.append(prop.getProperty("url_system")).toString();
		} else {
			url = sb.append(prop.getProperty("systemmaintain")).toString();
		}
		return url;
	}
}
