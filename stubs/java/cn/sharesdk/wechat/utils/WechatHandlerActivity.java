/*
 * onCreate reads the command type from the intent extras, copies only an app-extend object's
 * extInfo from a shown message, calls the matching empty hook and always finishes.
 */
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;

/**
 * Stand-in for ShareSDK's WechatHandlerActivity: the base of the app's WeChat entry activity.
 * WeChat starts it with its request in the WeChat SDK's bundle form (BaseReq.toBundle): a request
 * for a message goes to onGetMessageFromWXReq, a message to show to onShowMessageFromWXReq; then
 * it closes.
 */
public class WechatHandlerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle req = getIntent().getExtras();
        int type = req == null ? ConstantsAPI.COMMAND_UNKNOWN : req.getInt("_wxapi_command_type");
        if (type == ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX) {
            // WeChat asks for a message: the hook gets an empty one
            onGetMessageFromWXReq(new WXMediaMessage());
        } else if (type == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX) {
            onShowMessageFromWXReq(toMessage(new ShowMessageFromWX.Req(req).message));
        }
        finish();
    }

    private static WXMediaMessage toMessage(com.tencent.mm.opensdk.modelmsg.WXMediaMessage wx) {
        WXMediaMessage msg = new WXMediaMessage();
        if (wx != null && wx.mediaObject instanceof com.tencent.mm.opensdk.modelmsg.WXAppExtendObject) {
            WXAppExtendObject obj = new WXAppExtendObject();
            obj.extInfo = ((com.tencent.mm.opensdk.modelmsg.WXAppExtendObject) wx.mediaObject).extInfo;
            msg.mediaObject = obj;
        }
        return msg;
    }

    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
