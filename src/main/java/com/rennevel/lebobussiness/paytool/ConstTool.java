/*
 * Loads the lbconsttool native library when the class is first used. Its two native static methods
 * return the WeChat and Alipay settings objects that the payment code reads.
 */
package com.rennevel.lebobussiness.paytool;

import android.content.Context;
import android.util.Log;

public class ConstTool {
	static  {
		System.loadLibrary("lbconsttool");
	}
	private  Context mContext;
	private  int mParentPid;
	public ConstTool() {
		Log.d(getClass().getSimpleName(), "mParentPid="+mParentPid+", mContext="+(mContext == null));
	}

	public static native ConstWX getWXConst();

	public static native ConstAli getAliConst();

	public final Context getContext() {
		return mContext;
	}

	public final int getParentPid() {
		return mParentPid;
	}
}
