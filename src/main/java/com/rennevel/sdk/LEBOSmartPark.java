/*
 * Keeps one shared instance holding a fresh DataUtil and a static context, and stores the token, a
 * time offset and the saved account in the preferences from PreferenceHelper. The helpers that
 * take no context, and the offset helpers, read the static context, so getDefault must have run
 * first.
 */
package com.rennevel.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.rennevel.sdk.datas.DataUtil;
import com.rennevel.sdk.others.PreferenceHelper;

public class LEBOSmartPark{
	private final static String TOKEN_ID_KEY = "LEBO_SDK_PUBLIC";
	public final static String TAG = "LEBOSmartPark";

	/**
	 * log_state_username	用户名
	 * log_state_password	密码
	 * request_time_offset
	 */

	private DataUtil mDataUtil;
	/**
	 * Set by each new instance and never cleared; destroyDefault leaves it in place.
	 */
	private static Context mContext;

	private LEBOSmartPark(Context mContext) {
		// Dropping the old DataUtil first means each new instance starts with a new one.
		DataUtil.destoryDefault();
		mDataUtil = DataUtil.getDefault();
		LEBOSmartPark.mContext = mContext;
	}

	private static LEBOSmartPark mSelf;
	
	public static synchronized void destroyDefault() {
		if (null != mSelf) {
			mSelf = null;
		}
	}
	
	/**
	 * 获取实例
	 * @param context
	 * @return
     */
	public static synchronized LEBOSmartPark getDefault(Context context) {
		// The first context wins; later callers' contexts are ignored until destroyDefault.
		if (null == mSelf) {
			mSelf = new LEBOSmartPark(context);
		}
		return mSelf;
	}

	/**
	 * 保存tokenid
	 * @param tokenid
	 * @param context
     * @return
     */
	public static boolean saveTokenId(String tokenid, Context context){
		return PreferenceHelper.getPreferences(context).edit().putString(TOKEN_ID_KEY, tokenid).commit();
	}

	/**
	 * 获取tokenid
	 * @param context
     * @return
     */
	public static String getTokenId(Context context){
		return PreferenceHelper.getPreferences(context).getString(TOKEN_ID_KEY, "");
	}

	/**
	 * 保存服务器时间偏移
	 * @param mContext
	 * @param timeOffset
     */
	public static void setTimeOffset(Context mContext, long timeOffset) {
		// The argument is unused; the static context is read instead.
		PreferenceHelper.getPreferences(LEBOSmartPark.mContext).edit().putLong("request_time_offset", timeOffset).commit();
	}

	/**
	 * 获取服务器时间偏移
	 * @param mContext
     * @return
     */
	public static long getTimeOffset(Context mContext) {
		return PreferenceHelper.getPreferences(LEBOSmartPark.mContext).getLong("request_time_offset", 0);
	}

	/**
	 * 保存登录账号
	 * @param username
	 * @param password
	 * @param userid
     * @return
     */
	public static boolean saveLogState(String username, String password, String userid){
		SharedPreferences sp = PreferenceHelper.getPreferences(mContext);
		// Three separate commits joined by &&, so a failed write skips the rest and returns false,
		// possibly leaving only the username saved.
		return sp.edit().putString("log_state_username", username).commit()
				&& sp.edit().putString("log_state_password", password).commit()
				&& sp.edit().putString("log_state_userid", userid).commit();
	}

	public static LogState getLogState(){
		SharedPreferences sp = PreferenceHelper.getPreferences(mContext);
		LogState logState = new LogState();
		// Missing values come back as empty strings, never null.
		logState.username = sp.getString("log_state_username", "");
		logState.password = sp.getString("log_state_password", "");
		logState.userId = sp.getString("log_state_userid", "");
		logState.tokenData = getTokenId(mContext);
		return logState;
	}

	public static class LogState{
		public String username;
		public String password;
		public String userId;
		public String tokenData;
	}

	public DataUtil getDataUtil(){
		return mDataUtil;
	}
}
