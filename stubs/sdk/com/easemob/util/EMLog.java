/*
 * Stand-in for the chat SDK (com.easemob): own code written from the app's callers.
 */
package com.easemob.util;

import android.util.Log;

public class EMLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
