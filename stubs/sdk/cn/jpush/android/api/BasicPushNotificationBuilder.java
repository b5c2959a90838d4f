/*
 * Stand-in for the push SDK (cn.jpush.android.api): own code written from the app's callers.
 */
package cn.jpush.android.api;

import android.content.Context;

/**
 * The style of the push notifications: notificationDefaults takes the
 * Notification.DEFAULT_* flags (0 = no sound, no vibration).
 */
public class BasicPushNotificationBuilder {

    public int notificationDefaults = 0;

    public BasicPushNotificationBuilder(Context context) {
    }
}
