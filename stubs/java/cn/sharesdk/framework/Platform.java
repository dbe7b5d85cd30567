/*
 * share ignores imagePath and only ever posts onError, reading the listener when the post runs.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for ShareSDK's Platform: a share target. No share client (WeChat) is present here, so
 * a share reports onError to the listener, posted on the main thread; the listener is read only
 * then, so one set right after the share started gets it.
 */
public class Platform {
    public static final int ACTION_SHARE = 9;

    private final String name;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(String imagePath) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onError(Platform.this, ACTION_SHARE, new IllegalStateException(name + " 客户端不可用"));
            }
        });
    }
}
