/*
 * A plain holder for the WeChat payment settings returned by ConstTool.getWXConst.
 */
package com.rennevel.lebobussiness.paytool;

public class ConstWX {
	public String mch_id;
	public String api_key;
	public String app_id;
}
