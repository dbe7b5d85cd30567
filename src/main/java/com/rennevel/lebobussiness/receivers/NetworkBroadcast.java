/*
 * Reads Wi‑Fi and mobile network state from ConnectivityManager on each broadcast and only logs
 * the result. It changes no other state; the stored context field is written but not read in this
 * class.
 */
package com.rennevel.lebobussiness.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.rennevel.sdk.others.LogTool;

public class NetworkBroadcast extends  BroadcastReceiver {
	Context context;
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		ConnectivityManager manager =(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
		NetworkInfo wifiInfo=manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileInfo=manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// getNetworkInfo can return null for a network type the device lacks, so each state may be
		// null and every branch checks for null before comparing.
		android.net.NetworkInfo.State wifi=wifiInfo==null?null:wifiInfo.getState();
		android.net.NetworkInfo.State mobile=mobileInfo==null?null:mobileInfo.getState();
		// Branch order matters: mobile-only connected logs "1", neither connected logs nothing,
		// and Wi‑Fi connected logs "2" whatever mobile is. With no mobile info and Wi‑Fi down,
		// nothing is logged.
		if(wifi!=null&&mobile!=null&&NetworkInfo.State.CONNECTED!=wifi&&NetworkInfo.State.CONNECTED==mobile)
		{
			LogTool.d("NetworkBroadcast","1");
		}
		else if(wifi!=null&&mobile!=null&&NetworkInfo.State.CONNECTED!=wifi&&NetworkInfo.State.CONNECTED!=mobile)
		{
		}
		else if(wifi!=null&&NetworkInfo.State.CONNECTED==wifi)
		{
            LogTool.d("NetworkBroadcast","2");
		}
	}
}
