/*
 * Lets the user change their password: three input fields are checked locally, then the old and
 * first new password are passed through Tools.get32MD5 and posted to the server. Each field has
 * its own HasTextWatcher, which enables the finish button only while all three fields are
 * non-blank and cuts any field longer than 20 characters. A click on finish runs doCheck first and
 * calls updatePassword only when it returns true. A server result of 0 closes the screen, and any
 * other result is shown through ToastTools.
 */
package com.gardadex.beidoucircle.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gardadex.beidoucircle.AppApplication;
import com.gardadex.beidoucircle.R;
import com.gardadex.beidoucircle.UIHelper;
import com.gardadex.beidoucircle.utils.Config;
import com.gardadex.beidoucircle.utils.ToastTools;
import com.gardadex.beidoucircle.utils.Tools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class UpdatePasswordActivity extends BaseActivity {
	private final String TAG = "UpdatePasswordActivity";
	// 标题
	private TextView title;
	
	private Context context;
	private EditText oldPassword;
	private EditText newPasswordOne;
	private EditText newPasswordTwo;
	private Button finish;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_password);
		// Kept so that the watchers and the anonymous HTTP handler can show toasts against this
		// activity.
		context = this;
		initView();
	}
	/**
	 * 初始化view
	 */
	private void initView(){
		title = (TextView)findViewById(R.id.title_common_title);
		title.setText("修改密码");
		oldPassword = (EditText) findViewById(R.id.activity_update_old_password);
		// Each field gets its own watcher instance, because the watcher must know which EditText
		// to cut back when it grows too long.
		oldPassword.addTextChangedListener(new HasTextWatcher(oldPassword));
		
		newPasswordOne = (EditText) findViewById(R.id.activity_update_new_password_one);
		newPasswordOne.addTextChangedListener(new HasTextWatcher(newPasswordOne));
		
		newPasswordTwo = (EditText) findViewById(R.id.activity_update_new_password_two);
		newPasswordTwo.addTextChangedListener(new HasTextWatcher(newPasswordTwo));
		
		finish = (Button) findViewById(R.id.activity_update_password_finish);
	}
	/*
	 * 设置点击事件
	 */
	public void onClick(View v) {
		// Dispatches on the clicked view's id: the back button closes the screen, and the finish
		// button submits only after validation passes.
		switch (v.getId()) {
			case R.id.title_common_back_imBtn:
				finish();
				break;
			case R.id.activity_update_password_finish:
				if(doCheck()){
					updatePassword();
				}
				break;
			default:
				break;
		}
	}
	/**
	 * 进行检查
	 */
	private boolean doCheck(){
		// The rules run in a fixed order (old password, new password, confirmation), and the first
		// one that fails shows a single toast. For example, an old password of "abc12" is 5
		// characters after trimming, so the length toast appears and the new fields are never
		// examined.
		if (oldPassword.getText().toString().trim() != null
				&& !oldPassword.getText().toString().trim().equals("")) {
			if (oldPassword.getText().toString().trim().length() < 6) {
				UIHelper.showToast(context, "旧密码必须大于6位字符");
			}
			else if(newPasswordOne.getText().toString().trim() != null
					&& !newPasswordOne.getText().toString().trim().equals("")){
				if (newPasswordOne.getText().toString().trim().length() < 6) {
					UIHelper.showToast(context, "新密码必须大于6位字符");
				}
				else if(newPasswordTwo.getText().toString().trim() != null
						&& !newPasswordTwo.getText().toString().trim().equals("")){
						if (newPasswordTwo.getText().toString().trim().length() < 6) {
							UIHelper.showToast(context, "新密码必须大于6位字符");
						}else {
							// Both values are trimmed before comparing, so "secret1 " and
							// "secret1" count as a match.
							if (newPasswordOne.getText().toString().trim()
									.equals(newPasswordTwo.getText().toString().trim())) {
								return true;
							}else {
								UIHelper.showToast(context, "两次密码不一致");
							}
						}
				}else {
					UIHelper.showToast(context, "新密码不能为空");
				}
			}else {
				UIHelper.showToast(context, "新密码不能为空");
			}
			
		} else {
			UIHelper.showToast(context, "旧密码不能为空");
		}
		// Every failing branch falls through to here, so only the fully matched case returns true.
		return false;
	}
	/**
	 * EditText监听器
	 */
	public class HasTextWatcher implements TextWatcher {
		/**
		 * The field this watcher belongs to; the callback's CharSequence alone cannot be used to
		 * reset that field's text.
		 */
		private EditText editText;
		public HasTextWatcher(EditText editText) {
			this.editText = editText;
		}
		/* This method is called to notify you that, within s, the count characters beginning at start have just replaced old text that had length before. */
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// s is only the field being edited, so the other fields are read again to decide
			// whether the button may be enabled.
			if (s.length() > 0
					&& !oldPassword.getText().toString().trim()
							.equals("")
					&& !newPasswordOne.getText().toString().trim()
							.equals("")
					&& !newPasswordTwo.getText().toString().trim()
							.equals("")) {
				finish.setEnabled(true);
			} else {
				finish.setEnabled(false);
			}
			Editable editable = editText.getText();  
			int len = editable.length();  
			// Pasting 25 characters keeps only the first 20. setText then fires this watcher again
			// with a length of 20, which only updates the button.
			if (len > 20) {  
				int selEndIndex = Selection.getSelectionEnd(editable);  
				String str = editable.toString();  
				String newStr = str.substring(0, 20);  
				editText.setText(newStr);  
				// The text is read again after setText, so the selection is placed on the
				// shortened content and the cursor is clamped to at most 20.
				editable = editText.getText();  
				int newLen = editable.length();  
				if (selEndIndex > newLen) {  
					selEndIndex = editable.length();  
				}  
				Selection.setSelection(editable, selEndIndex);  
				UIHelper.showToast(context, "最多只能输入20位字符");
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override
		public void afterTextChanged(Editable s) {}
	}
	/**
	 * 修改密码
	 */
	private void updatePassword() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Config.HOST_PORT + Config.UPDATE_PASSWORD;
		// Starts from the shared login parameters and adds the user id and both transformed
		// passwords. The confirmation field is not sent because doCheck has already required it to
		// equal the new password.
		RequestParams params = Tools.getLoginRequsetParams();
		params.put("userId", AppApplication.userId);
		params.put("oldPassword", Tools.get32MD5(oldPassword.getText().toString().trim()));
		params.put("newPassword", Tools.get32MD5(newPasswordOne.getText().toString().trim()));
		Log.i(TAG, url);
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (statusCode == 200) {
					String resultString = new String(responseBody);
					Log.i(TAG, resultString);
					try {
						JSONObject jsonObject = new JSONObject(resultString);
						// A missing or non-numeric "result" makes getInt throw, which lands in the
						// catch below, so no toast is shown in that case.
						if (jsonObject.getInt("result") == 0) {
							UIHelper.showToast(context, "密码修改成功");
								finish();
						} else {
							int code = jsonObject.getInt("result");
							ToastTools.showToast(context, code);
							Log.i("TAG", "解析出错");
						}
					} catch (Exception e) {
						Log.i("TAG", "解析出错");
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Runs on network errors or error status codes, and passes the fixed code 5555 to
				// ToastTools for the message.
				error.printStackTrace();
				Log.i(TAG, "响应超时");
				ToastTools.showToast(context, 5555);
			}
		});

	}
}
