/*
 * Logs a user in with a phone number and password. It validates the input, posts the number and an
 * MD5 of the password to the login endpoint, and stores the returned token and ids. It then starts
 * two independent steps: setting the push alias and signing in to the Easemob chat service. Each
 * step's callback sets its own volatile flag and calls startNewActivity. MainActivity opens only
 * once both flags are set.
 */
package com.gardadex.beidoucircle.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.gardadex.beidoucircle.AppApplication;
import com.gardadex.beidoucircle.R;
import com.gardadex.beidoucircle.UIHelper;
import com.gardadex.beidoucircle.model.PreferenceAppService;
import com.gardadex.beidoucircle.utils.Config;
import com.gardadex.beidoucircle.utils.ToastTools;
import com.gardadex.beidoucircle.utils.Tools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity{
	private final String TAG = "LoginActivity";
	private Context context;
	
	private EditText phone;		//手机号
	private EditText password;	//密码
	private Button login;	//登陆
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		context = this;
		
		initView();
	}
	/** 初始化视图*/
	private void initView(){
		phone = (EditText) findViewById(R.id.activity_login_phone_number);
		password = (EditText) findViewById(R.id.activity_login_password);
		login = (Button) findViewById(R.id.login);
	}
	
	/** 布局文件中绑定的onClick*/
	public void onClick(View v){
		switch (v.getId()) {
			case R.id.register:	// 注册
				UIHelper.showNewActivity(this, RegisterActivity.class);
				break; 
				
			case R.id.login:	// 登陆
				// The progress dialog is shown and the request is sent only when doCheck passes.
				// Otherwise doCheck has already shown a toast and nothing is sent.
				if(doCheck()){
					progressDialog.show();
					login();
				}
				
				break;
			case R.id.forget_password:	// 忘记密码
				UIHelper.showNewActivity(this, FindPasswordActivity.class);
				break;
	
			default:
				break;
		}
	}
	/** 登陆*/
	private void login(){
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Config.HOST_PORT + Config.LOGIN;
		String phoneNumber = phone.getText().toString().trim();
		String passwordString = password.getText().toString().trim();
		
		RequestParams params = Tools.getRequsetParams();
		params.put("mobileNum", phoneNumber);
		// Only the Tools.get32MD5 hash of the trimmed password is put into the request, not the
		// plain text.
		params.put("password", Tools.get32MD5(passwordString));	// password32md5 String
		Log.i(TAG, url);
		
		
		client.post(url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Only a 200 body is parsed; any other status reaching onSuccess is
						// ignored here.
						if (statusCode == 200) {
							String resultString = new String(responseBody);
							try {
								JSONObject jsonObject  = new JSONObject(resultString);
								// A "result" of 0 means success. Any other value is handed to
								// ToastTools.showToast as a code to display.
								if(jsonObject.getInt("result") == 0){	// 登陆成功 跳转到主界面
									String accessToken = jsonObject.getString("accessToken");
									String userId = jsonObject.getString("userId");
									String loginId = jsonObject.getString("loginId"); 
									String easemobPasswd = jsonObject.getString("easemobPasswd");
									// init must run before getInstance. The four values saved here
									// are read back through getPreferences() by saveLoginInfo,
									// which then starts the chat login.
									PreferenceAppService.init(context);
									PreferenceAppService.getInstance().save(accessToken, userId, loginId, easemobPasswd);
									setJPushAlias(userId);
									saveLoginInfo(PreferenceAppService.getInstance().getPreferences());
								}else{	// 登陆失败
									progressDialog.dismiss();
									int code = jsonObject.getInt("result");
									ToastTools.showToast(context, code);
									Log.i("TAG", "解析出错");
								}
								
							} catch (Exception e) {
								Log.i("TAG", "解析出错");
								progressDialog.dismiss();
								e.printStackTrace();
								ToastTools.showToast(context, 5555);
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// A network error or a non-2xx response only dismisses the dialog and
						// logs; no toast is shown.
						error.printStackTrace();
						progressDialog.dismiss();
						Log.i(TAG, "响应超时");
					}
				});
	}
	/** 设置极光推送的别名*/
	private void setJPushAlias(String userId){
		// If the push service was stopped, it is resumed on the UI thread before the alias is set.
		if(JPushInterface.isPushStopped(context)){	// 在推送服务关闭的状态下开启
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					JPushInterface.resumePush(context);
				}
			});
		}
		// gotResult sets isfinishJpush whatever the result code is. So a failed alias still lets
		// the app move on once chat login succeeds.
		JPushInterface.setAlias(this, userId, new TagAliasCallback() {
			@Override
			public void gotResult(int code, String alias, Set<String> tag) {
				isfinishJpush = true;
				startNewActivity();
				Log.i(TAG, "设置极光推送的别名成功");
			}
		});
	}
	/** 自己做控制，只有两个状态同时在一起后就向前跳转（两个回调都会来调用，后到的那个跳转，UI线程不必等待）*/
	private boolean isStartIng = false;
	/**
	 * synchronized together with isStartIng makes MainActivity open at most once, triggered by
	 * whichever callback arrives second. For example, if the alias result comes first,
	 * isfinishEMChat is still false and nothing happens. When chat login later succeeds, both
	 * flags are true and the jump runs.
	 */
	public synchronized void startNewActivity(){
		if(!isStartIng && isfinishJpush && isfinishEMChat){
			isStartIng = true;
			
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					UIHelper.showNewAndFinishActivity(context, MainActivity.class);
				}
			});
		}
	}
	
	/**
	 * Both flags are set from SDK callbacks and read inside the synchronized startNewActivity;
	 * volatile makes each write visible there.
	 */
	private volatile boolean isfinishJpush = false;
	private volatile boolean isfinishEMChat = false;
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Push is resumed on every return to this screen, not only on first creation.
		JPushInterface.resumePush(context);
	}


	/**
	 * Copies the stored login values into AppApplication statics, then logs in to chat using
	 * userId as the account name and the server-issued easemobPasswd.
	 */
	private void saveLoginInfo(Map<String, String> map){
		AppApplication.accessToken = map.get("accessToken");
		AppApplication.userId = map.get("userId");
		AppApplication.loginId = map.get("loginId");
		AppApplication.easemobPasswd = map.get("easemobPasswd");
		EMChatManager.getInstance().login(AppApplication.userId, AppApplication.easemobPasswd, new EMCallBack() {
			
			@Override
			public void onSuccess() {
				AppApplication.getInstance().setUserName(AppApplication.userId);
				AppApplication.getInstance().setPassword(AppApplication.easemobPasswd);
				
				isfinishEMChat = true;
				
				startNewActivity();
				
				progressDialog.dismiss();
				
				Log.i(TAG, "登陆环信成功");
			}
			
			@Override
			public void onProgress(int progress, String status) {

			}
			
			@Override
			public void onError(int code, String message) {
				// On chat error, isfinishEMChat stays false, so MainActivity does not open. The
				// user stays here and can tap login again.
				progressDialog.dismiss();
				Log.i(TAG, "登陆环信失败");
			}
		});
	}
	
	private boolean doCheck() {
		boolean flag = false;

		// The phone number must be non-empty after trimming and pass Tools.isMobile. The password
		// only has to be non-empty after trimming, so a password made only of spaces is rejected.
		if (null != phone.getText().toString().trim()
				&& !phone.getText().toString().trim().equals("")
				&& Tools.isMobile(phone.getText().toString().trim())) {

			if (null != password.getText().toString().trim()
					&& !password.getText().toString().trim().equals("")) {
				flag = true;
			} else {
				UIHelper.showToast(context, "密码不能为空");
			}
		} else {
			UIHelper.showToast(context, "手机号格式不正确");
		}

		return flag;
	}
}
