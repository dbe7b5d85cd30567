package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the JPush client SDK's BasicPushNotificationBuilder: holds the icon, flags and
 * defaults the app sets for pushed notifications.
 */
public class BasicPushNotificationBuilder {
    public int statusBarDrawable;
    public int notificationFlags;
    public int notificationDefaults;

    public BasicPushNotificationBuilder(Context context) {
    }
}
