/*
 * Receives callbacks from WeChat through the ShareSDK WechatHandlerActivity base class. When a
 * request carries a message, it brings up the app's launcher activity. When a show-message request
 * carries app-extend data, it shows that data in a toast. The lifecycle overrides only log and
 * then defer to the base class.
 */
package com.rennevel.lebobussiness.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.rennevel.sdk.others.LogTool;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends WechatHandlerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Creates the WeChat API object before the base class handles the incoming intent; the
		// returned instance is not kept.
		WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
    	super.onCreate(savedInstanceState);

	}
	@Override
	protected void onDestroy() {
		LogTool.log("zy", "onDestroy");
		super.onDestroy();

	}

	@Override
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
		LogTool.log("zy", "onGetMessageFromWXReq");
    	if (msg != null) {
    		// The package's own launcher intent, so control passes from WeChat back to the app's
    		// main screen.
    		Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
    		startActivity(launchIntent);

    	}
	}

	@Override
	protected void onResume() {
		LogTool.log("zy", "onResume");
		super.onResume();

	}

	@Override
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
		LogTool.log("zy", "onShowMessageFromWXReq");
    	if (msg != null && msg.mediaObject != null
    			&& (msg.mediaObject instanceof WXAppExtendObject)) {
    		WXAppExtendObject extendObject = (WXAppExtendObject) msg.mediaObject;
    		// extInfo is the extra text attached to the app-extend message.
    		Toast.makeText(this, extendObject.extInfo, Toast.LENGTH_SHORT).show();
    	}
	}

	@Override
	protected void onStart() {
		LogTool.log("zy", "onStart");
		super.onStart();

	}
	@Override
	protected void onStop() {
		LogTool.log("zy", "onStop");
		super.onStop();
		
	}
}
