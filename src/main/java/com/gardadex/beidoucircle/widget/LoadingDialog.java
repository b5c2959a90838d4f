/*
 * Dialog with a fixed layout; the caller supplies the theme, and no other behavior is added.
 */
package com.gardadex.beidoucircle.widget;

import android.app.Dialog;
import android.content.Context;

import com.gardadex.beidoucircle.R;

/**
 * 图片浏览（ShowPictureActivity）加载图片时显示的转圈对话框。
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.widget_loading_dialog);
	}
}
