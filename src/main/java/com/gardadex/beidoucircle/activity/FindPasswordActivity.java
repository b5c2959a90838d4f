/*
 * Resets a forgotten password in two server steps. getSmsCode requests an SMS code for the entered
 * phone number, and changePassword sends that code with the new password hashed by Tools.get32MD5.
 * A 60-second CountDownTimer locks the get-code button once the server confirms sending; error
 * paths and the timer's end unlock it. A watcher on all three fields enables the finish button
 * only while every field holds non-blank text, and it cuts the password to 20 characters.
 */
package com.gardadex.beidoucircle.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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

/**
 * @Description 忘记密码
 * 
 */
public class FindPasswordActivity extends BaseActivity {
	private final String TAG = "FindPasswordActivity";

	private Context context; // 当前上下文
	private TextView title; // 页面标题
	private EditText phoneNumber; // 手机号
	private EditText code; // 验证码
	private EditText password; // 密码
	private Button finish; // 完成按钮
	private Button getCode; // 获取验证码
	private TimeCountRevise mCountRevise; // 计时器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		context = this;
		initView();
	}

	/**
	 * @Description 初始化组件
	 */
	private void initView() {
		// Runs for 60000 ms in all and ticks every 1000 ms.
		mCountRevise = new TimeCountRevise(60000, 1000); // 计时器实例化
		title = (TextView) findViewById(R.id.title_common_title); // 页面标题
		title.setText("找回密码");
		phoneNumber = (EditText) findViewById(R.id.activity_find_password_phone_number); // 手机号
		// Each field gets its own watcher instance, but each reads all three fields, so editing
		// any one of them re-evaluates the finish button.
		phoneNumber.addTextChangedListener(new HasTextWatcher());
		code = (EditText) findViewById(R.id.activity_find_password_code); // 验证码
		code.addTextChangedListener(new HasTextWatcher());
		password = (EditText) findViewById(R.id.activity_find_password_password); // 密码
		password.addTextChangedListener(new HasTextWatcher());
		getCode = (Button) findViewById(R.id.activity_find_password_get_verificate_code); // 获取验证码
		finish = (Button) findViewById(R.id.activity_find_password_finish); // 完成按钮
	}

	/**
	 * The back, get-code and finish buttons call this through android:onClick="onClick" in their layouts.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_common_back_imBtn: // 返回按钮
			finish();
			break;
		case R.id.activity_find_password_get_verificate_code: // 获取验证码
			// trim() does not return null, so only the empty check matters; the number must then
			// also pass Tools.isMobile.
			if ((phoneNumber.getText().toString().trim() == null) || (phoneNumber.getText().toString().trim().equals(""))) {
				UIHelper.showToast(context, "手机号不能为空");
				return;
			}

			if (!Tools.isMobile(phoneNumber.getText().toString().trim())) {
				UIHelper.showToast(context, "手机号格式不正确");
				return;
			}

			// Disabled before the request so repeated taps cannot ask for several codes; the
			// failure paths in getSmsCode turn it back on.
			getCode.setClickable(false);
			getSmsCode();
			break;
		case R.id.activity_find_password_finish: // 完成按钮
			// Every field is checked again because the watcher only tracks non-blank text and not
			// the phone format.
			if ((phoneNumber.getText().toString().trim() == null) || (phoneNumber.getText().toString().trim().equals(""))) {
				UIHelper.showToast(context, "手机号不能为空");
				return;
			}

			if (!Tools.isMobile(phoneNumber.getText().toString().trim())) {
				UIHelper.showToast(context, "手机号格式不正确");
				return;
			}

			if ((code.getText().toString().trim() == null) || (code.getText().toString().trim().equals(""))) {
				UIHelper.showToast(context, "验证码不能为空");
				return;
			}

			if ((password.getText().toString().trim() == null) || (password.getText().toString().trim().equals(""))) {
				UIHelper.showToast(context, "新密码不能为空");
				return;
			}
			changePassword();
			break;

		default:
			break;
		}
	}

	/**
	 * @Description 获取短信验证码
	 */
	private void getSmsCode() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Config.HOST_PORT + Config.SMS_CODE;

		final RequestParams params = Tools.getRequsetParams();
		params.put("mobileNum", phoneNumber.getText().toString().trim());
		params.put("type", 2);
		Log.i(TAG, url + params.toString());

		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (statusCode == 200) {
					String resultString = new String(responseBody);
					Log.i(TAG, resultString);
					JSONObject jsonObject; // JSONObject变量
					try {
						jsonObject = new JSONObject(resultString);

						if (jsonObject.getInt("result") == 0) {
							UIHelper.showToast(context, "验证码已发");
							// The timer starts only on result 0, so a refused request leaves the
							// button usable at once.
							mCountRevise.start();
							getCode.setClickable(false);
						} else {
							Log.i("TAG", "解析出错");
							ToastTools.showToast(context, jsonObject.getInt("result"));
							getCode.setClickable(true);
						}
					} catch (Exception e) {
						Log.i("TAG", "解析出错");
						e.printStackTrace();
						getCode.setClickable(true);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				error.printStackTrace();
				Log.i(TAG, "响应超时");
				ToastTools.showToast(context, 5555);
				getCode.setClickable(true);
			}
		});
	}

	/**
	 * @Description 修改密码
	 */
	private void changePassword() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Config.HOST_PORT + Config.FIND_PASSWORD;

		final RequestParams params = Tools.getRequsetParams();
		params.put("mobileNum", phoneNumber.getText().toString().trim());
		params.put("smsCode", code.getText().toString().trim());
		// The trimmed password is sent only as its MD5 hash; the phone number and SMS code are
		// sent as plain fields.
		params.put("newPassword", Tools.get32MD5(password.getText().toString().trim()));
		// 参数含验证码和密码，只记录地址
		Log.i(TAG, url);

		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (statusCode == 200) {
					String resultString = new String(responseBody);
					Log.i(TAG, resultString);
					JSONObject jsonObject; // JSONObject变量
					try {
						jsonObject = new JSONObject(resultString);

						if (jsonObject.getInt("result") == 0) {
							UIHelper.showToast(context, "密码修改成功");
							// On success the screen closes itself; on any other result the user
							// stays to correct the input.
							FindPasswordActivity.this.finish();
						} else {
							Log.i("TAG", "解析出错");
							ToastTools.showToast(context, jsonObject.getInt("result"));
						}
					} catch (Exception e) {
						Log.i("TAG", "解析出错");
						e.printStackTrace();
						ToastTools.showToast(context, 5555);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				error.printStackTrace();
				Log.i(TAG, "响应超时");
				ToastTools.showToast(context, 5555);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops onTick and onFinish from changing the button after the screen is gone.
		mCountRevise.cancel(); // 离开页面后不再倒计时
	}

	/**
	 * @Description 文本监听器
	 */
	public class HasTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// s is the field just edited, and the other checks cover all three; e.g. typing into
			// password while the code is blank keeps finish disabled.
			if ((s.length() > 0)
					&& !phoneNumber.getText().toString().trim().equals("")
					&& !code.getText().toString().trim().equals("") 
					&& !password.getText().toString().trim().equals("")) {
				finish.setEnabled(true);
			} else {
				finish.setEnabled(false);
			}

			// The length cap runs whichever field changed, but it only reads and cuts the
			// password.
			Editable editable = password.getText();
			int len = editable.length();

			if (len > 20) {
				// The cursor stays where it was unless it now lies past the end; e.g. a
				// 21-character text with the cursor at 21 is cut to 20 and the cursor moves to 20.
				int selEndIndex = Selection.getSelectionEnd(editable);
				String str = editable.toString();
				// 截取新字符串
				String newStr = str.substring(0, 20);
				// setText calls onTextChanged again; that second pass sees 20 characters and does
				// not cut.
				password.setText(newStr);
				editable = password.getText();

				// 新字符串的长度
				int newLen = editable.length();
				// 旧光标位置超过字符串长度
				if (selEndIndex > newLen) {
					selEndIndex = editable.length();
				}
				// 设置新光标所在的位置
				Selection.setSelection(editable, selEndIndex);
				UIHelper.showToast(context, "最多只能输入20位字符");
			}
		}

	}

	/* 定义一个倒计时的内部类 */
	class TimeCountRevise extends CountDownTimer {
		public TimeCountRevise(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the label and lets the user ask for a new code.
			getCode.setText("获取验证码");
			getCode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			getCode.setClickable(false);
			// Shows whole seconds left, e.g. 59400 ms shows 59; clickable is set to false again on
			// every tick.
			getCode.setText(millisUntilFinished / 1000 + "秒重新获取");
		}

	}
}
