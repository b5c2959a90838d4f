/*
 * Handles JPush broadcasts and acts on two of them. When a notification arrives with pushType "1",
 * it parses the unread counts and column and copies the counts into AppApplication's static
 * fields. If the app is not in the background, it then rebroadcasts each nonzero count and removes
 * the notification. When a notification is opened, it starts RealDynamicDetailActivity for column
 * "0", AnonymousDynamicDetailActivity for any other column, or SystemAnnouncementActivity for any
 * other pushType. Parsed values live in instance fields, so each branch sets what it later reads.
 */
package com.gardadex.beidoucircle.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.gardadex.beidoucircle.AppApplication;
import com.gardadex.beidoucircle.UIHelper;
import com.gardadex.beidoucircle.activity.AnonymousDynamicDetailActivity;
import com.gardadex.beidoucircle.activity.RealDynamicDetailActivity;
import com.gardadex.beidoucircle.activity.SystemAnnouncementActivity;
import com.gardadex.beidoucircle.utils.Config;

import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class NoticeReceive extends BroadcastReceiver {
    private static final String TAG = "NoticeReceive";
    /**
     * Static, so the last opened topic id stays readable elsewhere after this receiver returns; it
     * is set only when a pushType "1" notification is opened.
     */
    public static long id;
    private int nmbgAmount = 0;
    private int smdtAmount = 0;
    private String column = "0";
    private String type = "1";
    private String topicId;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "收到了自定义消息。消息内容是：");
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            String s = bundle.getString(JPushInterface.EXTRA_EXTRA);
            Log.i(TAG,s);
            try {
                JSONObject jsonObject = new JSONObject(s);
                type = jsonObject.getString("pushType");
                if(type.equals("1")){
                    // getString and parseInt throw on a missing key or non-numeric text, which
                    // skips everything below to the catch and leaves AppApplication's counts
                    // unchanged.
                    nmbgAmount = Integer.parseInt(jsonObject.getString("nmbgAmount"));
                    smdtAmount = Integer.parseInt(jsonObject.getString("smdtAmount"));
                    column = jsonObject.getString("column");
                    int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
                    AppApplication.nmbgAmount = nmbgAmount;
                    AppApplication.smdtAmount = smdtAmount;
                    // Runs only when UIHelper.isApplicationBroughtToBackground returns false: the
                    // counts go out as app broadcasts and the notification is cleared; otherwise
                    // the notification stays in place.
                    if(!UIHelper.isApplicationBroughtToBackground(context)){
                        // Each count is sent only when nonzero; for example, smdtAmount 3 with
                        // nmbgAmount 0 sends just the NOTICE_SERVICE_REAL broadcast with amount 3.
                        if (smdtAmount!=0) {
                            Intent intentReal = new Intent(Config.NOTICE_SERVICE_REAL);
                            intentReal.putExtra("amount", smdtAmount);
                            context.sendBroadcast(intentReal);
                        }
                        if (nmbgAmount!=0){
                            Intent intentAnonymous = new Intent(Config.NOTICE_SERVICE_ANONYMOUS);
                            intentAnonymous.putExtra("amount", nmbgAmount);
                            context.sendBroadcast(intentAnonymous);
                        }
                        // Both JPush's record and the system notification are cancelled under the
                        // same id.
                        JPushInterface.clearNotificationById(context,notificationId);
                        nm.cancel(notificationId);
                    }
                }else {
                    Log.i(TAG,"当前是系统公告通知");
                }
            }catch(Exception e) {
                Log.i(TAG, "解析出错");
                e.printStackTrace();
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            String s = bundle.getString(JPushInterface.EXTRA_EXTRA);
            Log.i(TAG,s);

            try {
                JSONObject jsonObject = new JSONObject(s);
                // type is reassigned here, so a value left from an earlier broadcast does not
                // decide which screen opens.
                type = jsonObject.getString("pushType");
                if(type.equals("1")){
                    topicId = jsonObject.getString("topicId");
                    column = jsonObject.getString("column");
                }
            }catch(Exception e) {
                Log.i("TAG", "解析出错");
                e.printStackTrace();
                return; // 没有可打开的话题
            }

            if(type.equals("1")){
                id = Long.parseLong(topicId);
                Log.i(TAG, topicId);
                Intent i;
                // Column "0" opens RealDynamicDetailActivity and any other value opens
                // AnonymousDynamicDetailActivity, both with the topic id under the extra "id".
                if(column.equals("0")){
                    i = new Intent(context, RealDynamicDetailActivity.class);
                    Bundle bundles = new Bundle();
                    bundles.putString("id", topicId);
                    i.putExtras(bundles);
                    // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's Context is not an
                    // Activity.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }else {
                    i = new Intent(context, AnonymousDynamicDetailActivity.class);
                    Bundle bundles = new Bundle();
                    bundles.putString("id", topicId);
                    i.putExtras(bundles);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }
            }else {
                // Any pushType other than "1" lands here without reading further keys.
                Intent sysAnnouncement = new Intent(context, SystemAnnouncementActivity.class);
                sysAnnouncement.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(sysAnnouncement);
            }

        } else {
            Log.d(TAG, "Unhandled intent - " + intent.getAction());
        }
    }
}
