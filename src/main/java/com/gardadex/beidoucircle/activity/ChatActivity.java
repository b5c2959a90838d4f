/*
 * Shows a text chat with one Easemob user, taken from the userId extra and defaulting to "0",
 * which this screen titles as feedback. The list is always a fresh read of the SDK conversation.
 * refreshMessages runs at start and after each successful send; it replaces messageList and
 * notifies MessageAdapter, which reads that field. For any other user, the title is replaced by
 * the name fetched from the user-info endpoint.
 */
package com.gardadex.beidoucircle.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.gardadex.beidoucircle.R;
import com.gardadex.beidoucircle.UIHelper;
import com.gardadex.beidoucircle.utils.Config;
import com.gardadex.beidoucircle.utils.ToastTools;
import com.gardadex.beidoucircle.utils.Tools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * @Description 聊天：userId 为对方，"0" 是意见反馈账号
 * 
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = "ChatActivity";

	private Context context; // 当前上下文
	private TextView title; // 标题
	private ListView messageListView; // 消息列表
	private EditText messageEdit; // 输入框
	private Button send; // 发送
	private MessageAdapter messageAdapter;

	/**
	 * Also used as the conversation key passed to getConversation and as the recipient of sent
	 * messages.
	 */
	private String userId = "0"; // 对方id
	private List<EMMessage> messageList = new ArrayList<EMMessage>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		context = this;
		getIntentData();
		initView();
		// Must follow initView, because refreshMessages notifies the adapter and scrolls the list
		// created there.
		refreshMessages();
	}

	/**
	 * @Description 获取传递的数据
	 */
	private void getIntentData() {
		String id = getIntent().getStringExtra("userId");
		if (id != null) {
			userId = id;
		}
	}

	/**
	 * @Description 初始化组件
	 */
	private void initView() {
		title = (TextView) findViewById(R.id.title_common_title);
		if (userId.equals("0")) {
			title.setText("意见反馈");
		} else {
			title.setText("聊天");
			getUserName();
		}
		messageListView = (ListView) findViewById(R.id.activity_chat_list);
		messageAdapter = new MessageAdapter();
		messageListView.setAdapter(messageAdapter);
		messageEdit = (EditText) findViewById(R.id.activity_chat_edit);
		send = (Button) findViewById(R.id.activity_chat_send);
		send.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_chat_send: // 发送
			String text = messageEdit.getText().toString().trim();
			// The input is trimmed first, so whitespace-only text counts as empty and is not sent.
			if (text.equals("")) {
				UIHelper.showToast(context, "请输入内容");
			} else {
				sendMessage(text);
				// The box is cleared at once; the message appears in the list only when the send
				// succeeds and refreshMessages runs.
				messageEdit.setText("");
			}
			break;
		case R.id.title_common_back_imBtn: // 返回按钮
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 发送文字消息，成功后刷新列表
	 */
	private void sendMessage(String text) {
		EMMessage message = EMMessage.createTxtSendMessage(text, userId);
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

			@Override
			public void onSuccess() {
				// SDK callbacks are moved onto the UI thread with runOnUiThread before they touch
				// the list or show a toast.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshMessages();
					}
				});
			}

			@Override
			public void onError(int code, String message) {
				Log.i(TAG, "发送失败 " + message);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						UIHelper.showToast(context, "发送失败");
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	/**
	 * 从会话中读出全部消息并显示到最后一条
	 */
	private void refreshMessages() {
		messageList = EMChatManager.getInstance().getConversation(userId).getAllMessages();
		// The adapter reads messageList at call time, so replacing the field and notifying is
		// enough to show the new list.
		messageAdapter.notifyDataSetChanged();
		if (messageList.size() > 0) {
			// Scrolls to the newest message; this is skipped when the list is empty, because size
			// - 1 would be -1.
			messageListView.setSelection(messageList.size() - 1);
		}
	}

	/**
	 * 取对方的名字作为标题
	 */
	private void getUserName() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Config.HOST_PORT + Config.USER_INFO;
		// Starts from the shared login parameters and adds the id of the user being looked up.
		RequestParams params = Tools.getLoginRequsetParams();
		params.put("infoUserId", userId);
		Log.i(TAG, url);
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (statusCode == 200) {
					String resultString = new String(responseBody);
					try {
						JSONObject jsonObject = new JSONObject(resultString);
						// A result of 0 means success; any other value is handed to ToastTools as
						// a code.
						if (jsonObject.getInt("result") == 0) {
							title.setText(jsonObject.getJSONObject("user").getString("name"));
						} else {
							int code = jsonObject.getInt("result");
							ToastTools.showToast(context, code);
						}
					} catch (Exception e) {
						Log.i("TAG", "解析出错");
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				error.printStackTrace();
				Log.i(TAG, "响应超时");
				// Network failures pass a fixed code to ToastTools instead of a server result.
				ToastTools.showToast(context, 5555);
			}
		});
	}

	/**
	 * 消息列表适配器：自己发的在右边，对方的在左边
	 */
	private class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messageList.size();
		}

		@Override
		public Object getItem(int position) {
			return messageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.activity_chat_item, parent, false);
			}
			TextView other = (TextView) convertView.findViewById(R.id.activity_chat_item_other);
			TextView mine = (TextView) convertView.findViewById(R.id.activity_chat_item_mine);
			EMMessage message = messageList.get(position);
			// Placement is decided by the sender: anything not from the other user goes on the
			// mine side. The unused side is hidden so recycled rows do not keep old text.
			if (!userId.equals(message.getFrom())) { // 不是对方发的，就是自己发的
				mine.setText(message.getText());
				mine.setVisibility(View.VISIBLE);
				other.setVisibility(View.GONE);
			} else {
				other.setText(message.getText());
				other.setVisibility(View.VISIBLE);
				mine.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
}
