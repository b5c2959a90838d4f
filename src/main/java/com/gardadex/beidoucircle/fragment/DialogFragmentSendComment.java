/*
 * Shows a translucent comment box that opens the soft keyboard, rejects empty trimmed text, and
 * posts the text as a comment or reply to the named or anonymous endpoint. The arguments read in
 * onCreate choose the topic, the optional replied-to user, the hint and the endpoint. On an HTTP
 * 200 response the raw body goes to the listener given to setDismissListener and the dialog
 * closes; other outcomes enable the send button again so the user can retry. setDismissListener
 * has to be called before sending for the result to reach anyone.
 */
package com.gardadex.beidoucircle.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.gardadex.beidoucircle.AppApplication;
import com.gardadex.beidoucircle.R;
import com.gardadex.beidoucircle.UIHelper;
import com.gardadex.beidoucircle.interfaces.OnDialogDismissListener;
import com.gardadex.beidoucircle.utils.Config;
import com.gardadex.beidoucircle.utils.ToastTools;
import com.gardadex.beidoucircle.utils.Tools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * 发表评论/回复评论对话框。
 * 参数：topicId（long），byReplyerId（long，回复某人时），content（输入框提示），
 * type（1 实名，默认；2 匿名）。服务器的返回（含 reply）整串交给 OnDialogDismissListener。
 */
public class DialogFragmentSendComment extends DialogFragment implements
		View.OnClickListener {
	private final String TAG = "DialogFragmentSendComment";
	private Context context;
	private View rootView;
	private EditText edit;
	private Button send;
	private long topicId;
	/**
	 * Zero, the Bundle default when the argument is absent, means a comment on the topic rather
	 * than a reply to a person.
	 */
	private long byReplyerId;
	private String hint;
	/**
	 * Only 2 selects the anonymous endpoint; any other value uses the named one.
	 */
	private int type = 1;
	private OnDialogDismissListener dialogDismissListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
		if (getArguments() != null) {
			topicId = getArguments().getLong("topicId");
			byReplyerId = getArguments().getLong("byReplyerId");
			hint = getArguments().getString("content");
			type = getArguments().getInt("type", 1);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().getWindow().setWindowAnimations(
				R.style.dialogFragmentSendComment); // 设置窗口打开动画
		// Shows the keyboard at once and resizes the window so the input stays above it.
		getDialog().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		context = getActivity();
		rootView = inflater.inflate(R.layout.dialogfragment_send_comment,
				container, false);
		// 点空白处关闭
		rootView.findViewById(R.id.dialogfragment_send_comment_blank)
				.setOnClickListener(this);
		edit = (EditText) rootView
				.findViewById(R.id.dialogfragment_send_comment_edit);
		if (hint != null) {
			edit.setHint(hint);
		}
		// Focus is requested so the visible keyboard types into this field.
		edit.requestFocus();
		send = (Button) rootView
				.findViewById(R.id.dialogfragment_send_comment_send);
		send.setOnClickListener(this);
		return rootView;
	}

	public void setDismissListener(OnDialogDismissListener dialogDismissListener) {
		this.dialogDismissListener = dialogDismissListener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialogfragment_send_comment_blank:
			dismiss();
			break;
		case R.id.dialogfragment_send_comment_send:
			String text = edit.getText().toString().trim();
			if (text.equals("")) {
				UIHelper.showToast(context, "评论内容不能为空");
			} else {
				sendReply(text);
			}
			break;
		default:
			break;
		}
	}

	private void sendReply(String text) {
		// Disabled until the request ends, so repeated taps cannot send duplicate comments.
		send.setEnabled(false);
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Config.HOST_PORT
				+ (type == 2 ? Config.ANONYMOUS_SEND_REPLY : Config.SEND_REPLY);
		RequestParams params = Tools.getLoginRequsetParams();
		params.put("userId", AppApplication.userId);
		params.put("topicId", topicId);
		params.put("content", text);
		// Sent only when non-zero, e.g. a reply to user 42 adds byReplyerId=42 while a plain
		// comment leaves it out.
		if (byReplyerId != 0) {
			params.put("byReplyerId", byReplyerId);
		}
		Log.i(TAG, url + params.toString());
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (statusCode == 200) {
					String resultString = new String(responseBody);
					Log.i(TAG, resultString);
					// The listener receives the body unparsed, including any nonzero result code,
					// so it has to check the result itself.
					if (dialogDismissListener != null) {
						dialogDismissListener.returnResult(resultString);
					}
					dismiss();
				} else {
					// Any non-200 status passed to onSuccess leaves the dialog open with the
					// button usable again.
					send.setEnabled(true);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				error.printStackTrace();
				Log.i(TAG, "响应超时");
				send.setEnabled(true);
				ToastTools.showToast(context, 5555);
			}
		});
	}
}
