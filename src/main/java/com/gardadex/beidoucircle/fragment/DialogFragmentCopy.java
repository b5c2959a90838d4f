/*
 * Shows a small untitled dialog whose only action copies the text passed as the "content" argument
 * to the system clipboard, shows a confirmation toast and closes.
 */
package com.gardadex.beidoucircle.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardadex.beidoucircle.R;
import com.gardadex.beidoucircle.UIHelper;

/**
 * 复制内容的对话框：参数content，点击"复制"后放入剪贴板并关闭
 */
public class DialogFragmentCopy extends DialogFragment implements View.OnClickListener {
	private final String TAG = "DialogFragmentCopy";
	/**
	 * Stays empty when the dialog has no arguments; if arguments exist but lack the key, getString
	 * yields null instead.
	 */
	private String content = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Theme 0 keeps the default dialog theme while removing the title bar.
		setStyle(STYLE_NO_TITLE, 0);
		if (getArguments() != null) {
			content = getArguments().getString("content");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.dialogfragment_copy, container, false);
		TextView copy = (TextView) rootView.findViewById(R.id.dialogfragment_copy_text);
		copy.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialogfragment_copy_text: // 复制
			ClipboardManager clipboard = (ClipboardManager) getActivity()
					.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setPrimaryClip(ClipData.newPlainText("content", content));
			UIHelper.showToast(getActivity(), "已复制");
			dismiss();
			break;
		default:
			break;
		}
	}
}
