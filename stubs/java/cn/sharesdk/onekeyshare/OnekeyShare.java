/*
 * show ignores its context; the named platform shares the stored path.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.ShareSDK;

/**
 * Stand-in for ShareSDK's OnekeyShare: shares an image straight to the chosen platform, which
 * reports the outcome to its listener later.
 */
public class OnekeyShare {
    private String imagePath;
    private String platform;

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void show(Context context) {
        ShareSDK.getPlatform(platform).share(imagePath);
    }
}
