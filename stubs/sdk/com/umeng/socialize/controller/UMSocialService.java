/*
 * Stand-in for the share SDK (com.umeng.socialize): own code written from the app's callers.
 */
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps its listeners and the content set on it; postShare records what it shared (there is no
 * platform to post to) and reports success.
 */
public class UMSocialService {

    private List<SocializeListeners.SnsPostListener> listeners = new ArrayList<SocializeListeners.SnsPostListener>();
    private BaseShareContent shareContent;
    // 分享记录, one entity per postShare
    private List<SocializeEntity> shares = new ArrayList<SocializeEntity>();

    UMSocialService() {
    }

    public synchronized void registerListener(SocializeListeners.SnsPostListener listener) {
        listeners.add(listener);
    }

    public synchronized void unregisterListener(SocializeListeners.SnsPostListener listener) {
        listeners.remove(listener);
    }

    public SocializeConfig getConfig() {
        return SocializeConfig.getSocializeConfig();
    }

    public synchronized void setShareMedia(BaseShareContent content) {
        shareContent = content;
    }

    public void postShare(Activity activity, SHARE_MEDIA platform,
                          SocializeListeners.SnsPostListener listener) {
        listener.onStart();
        SocializeEntity entity = new SocializeEntity();
        synchronized (this) {
            entity.platform = platform;
            if (shareContent != null) {
                entity.title = shareContent.getTitle();
                entity.text = shareContent.getShareContent();
                entity.targetUrl = shareContent.getTargetUrl();
                entity.image = shareContent.getShareImage();
            }
            shares.add(entity);
        }
        listener.onComplete(platform, 200, entity);
    }
}
