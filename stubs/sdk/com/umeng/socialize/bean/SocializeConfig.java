/*
 * Stand-in for the share SDK (com.umeng.socialize): own code written from the app's callers.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * The share settings: the handler (with its keys) of each platform. One for the whole app.
 */
public class SocializeConfig {

    private static SocializeConfig config = new SocializeConfig();

    private Map<SHARE_MEDIA, UMSsoHandler> handlers = new HashMap<SHARE_MEDIA, UMSsoHandler>();

    public static SocializeConfig getSocializeConfig() {
        return config;
    }

    public synchronized void setSsoHandler(UMSsoHandler handler) {
        handlers.put(handler.getPlatform(), handler);
    }
}
