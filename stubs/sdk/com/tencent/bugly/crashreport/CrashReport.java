/*
 * Stand-in for the crash-report SDK (com.tencent.bugly.crashreport): own code written from the
 * app's callers. It only keeps the app id it was given.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

    private static String appId;

    public static void initCrashReport(Context context, String crashReportAppId, boolean isDebug) {
        appId = crashReportAppId;
    }
}
