/*
 * Stand-in for the share SDK (com.umeng.socialize): own code written from the app's callers.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.media.UMImage;

/**
 * What a share posted: its platform and content.
 */
public class SocializeEntity {

    public SHARE_MEDIA platform;
    public String title;
    public String text;
    public String targetUrl;
    public UMImage image;
}
