/*
 * Pairs an icon resource id and a label with the Umeng share target it selects.
 */
package com.gardadex.beidoucircle.bean;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareItem {
	public ShareItem(int imageId, String name, SHARE_MEDIA share_MEDIA) {
		this.imageId = imageId;
		this.name = name;
		this.share_MEDIA = share_MEDIA;
	}

	public int imageId;
	public String name;
	public SHARE_MEDIA share_MEDIA;
}
