/*
 * Stand-in for the share SDK (com.umeng.socialize): own code written from the app's callers.
 */
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

/**
 * The handler of one platform, with the app's keys for it.
 */
public abstract class UMSsoHandler {

    protected String appId;
    protected String appSecret;

    protected UMSsoHandler(String appId, String appSecret) {
        this.appId = appId;
        this.appSecret = appSecret;
    }

    public abstract SHARE_MEDIA getPlatform();

    public void addToSocialSDK() {
        SocializeConfig.getSocializeConfig().setSsoHandler(this);
    }
}
