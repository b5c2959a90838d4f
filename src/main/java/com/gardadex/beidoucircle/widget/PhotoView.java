/*
 * ImageView subclass with only a code constructor; it adds no behavior.
 */
package com.gardadex.beidoucircle.widget;

import android.content.Context;
import android.widget.ImageView;

/**
 * 图片浏览（ShowPictureActivity）中显示一张图片的控件。
 */
public class PhotoView extends ImageView {

	public PhotoView(Context context) {
		super(context);
	}
}
