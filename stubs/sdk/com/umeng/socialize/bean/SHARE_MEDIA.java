/*
 * Stand-in for the share SDK (com.umeng.socialize): own code written from the app's callers.
 */
package com.umeng.socialize.bean;

/**
 * The platforms a share goes to.
 */
public enum SHARE_MEDIA {
    WEIXIN_CIRCLE, WEIXIN, QQ, SINA
}
