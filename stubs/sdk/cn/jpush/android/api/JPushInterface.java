/*
 * Stand-in for the push SDK (cn.jpush.android.api): own code written from the app's callers.
 * It keeps what the app gives it. The push service's own part, delivering a notification, is a
 * broadcast with the actions and extras below to the app's receiver (NoticeReceive).
 */
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class JPushInterface {

    // 广播的action
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

    // 广播中的extra
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

    private static boolean debugMode;
    private static boolean inited;
    private static boolean stopped;
    private static String alias;
    // 免打扰时间, all 0 = none
    private static int silenceStartHour, silenceStartMinute, silenceEndHour, silenceEndMinute;
    private static Map<Integer, BasicPushNotificationBuilder> builders = new HashMap<Integer, BasicPushNotificationBuilder>();

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        inited = true;
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static synchronized void setSilenceTime(Context context, int startHour, int startMinute,
                                                   int endHour, int endMinute) {
        silenceStartHour = startHour;
        silenceStartMinute = startMinute;
        silenceEndHour = endHour;
        silenceEndMinute = endMinute;
    }

    public static synchronized void setPushNotificationBuilder(Integer id, BasicPushNotificationBuilder builder) {
        builders.put(id, builder);
    }

    /**
     * Keeps the alias and answers the callback with code 0 on a background thread.
     */
    public static void setAlias(Context context, final String newAlias, final TagAliasCallback callback) {
        synchronized (JPushInterface.class) {
            alias = newAlias;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, newAlias, null);
            }
        }).start();
    }

    public static synchronized boolean isPushStopped(Context context) {
        return stopped;
    }

    public static synchronized void resumePush(Context context) {
        stopped = false;
    }

    public static synchronized void stopPush(Context context) {
        stopped = true;
    }

    public static void clearNotificationById(Context context, int notificationId) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(notificationId);
    }
}
