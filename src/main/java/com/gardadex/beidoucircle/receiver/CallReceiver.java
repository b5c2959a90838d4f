/*
 * Broadcast receiver for incoming calls that returns at once unless DemoHXSDKHelper reports a
 * login; otherwise it reads the caller and call type extras and only logs the arrival.
 */
package com.gardadex.beidoucircle.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.easemob.util.EMLog;
import com.gardadex.beidoucircle.DemoHXSDKHelper;

public class CallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // 拨打方username
        if(!DemoHXSDKHelper.getInstance().isLogined())
            return;
        String from = intent.getStringExtra("from");
        // call type
        String type = intent.getStringExtra("type");
        EMLog.d("CallReceiver", "app received a incoming call");
    }

}
