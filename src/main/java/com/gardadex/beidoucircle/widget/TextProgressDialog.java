/*
 * Dialog with a fixed theme and layout whose text view shows the message given to the constructor;
 * it adds no other behavior.
 */
package com.gardadex.beidoucircle.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.gardadex.beidoucircle.R;

/**
 * 等待对话框：转圈加上传入的提示文字。
 */
public class TextProgressDialog extends Dialog {

	public TextProgressDialog(Context context, String message) {
		super(context, R.style.loadingDialog);
		setContentView(R.layout.widget_text_progress_dialog);
		((TextView) findViewById(R.id.widget_text_progress_dialog_text)).setText(message);
	}
}
