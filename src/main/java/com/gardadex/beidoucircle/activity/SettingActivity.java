/*
 * Offers the settings actions: password and message-notification screens, cache clearing, an app
 * update check, an about page in a web view, and logout. Clicks on the registered views are
 * dispatched through a single onClick switch. Logout and the update check run asynchronously and
 * change screens from their callbacks. Cache clearing runs on a background thread while a progress
 * dialog is shown.
 */
package com.gardadex.beidoucircle.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.gardadex.beidoucircle.AppApplication;
import com.gardadex.beidoucircle.AppManager;
import com.gardadex.beidoucircle.R;
import com.gardadex.beidoucircle.UIHelper;
import com.gardadex.beidoucircle.model.PreferenceAppService;
import com.gardadex.beidoucircle.service.UpdateService;
import com.gardadex.beidoucircle.utils.ACache;
import com.gardadex.beidoucircle.utils.Config;
import com.gardadex.beidoucircle.utils.FileTools;
import com.gardadex.beidoucircle.utils.ToastTools;
import com.gardadex.beidoucircle.utils.Tools;
import com.gardadex.beidoucircle.widget.AlertIsoDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private final String TAG = "SettingActivity";
	private Context context;
	private TextView title, updatePassword, newMessageSetting, logout, clearCache, checkUpdate, aboutUs;

	private ACache aCache;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting);

		context = this;

		initView();
	}

	private void initView() {

		// Opens the cache on the same default save path the notice list uses, so clearing it here
		// also drops the stored notice history.
		aCache = ACache.get(FileTools.getDefaultSavePath());

		title = (TextView) findViewById(R.id.title_common_title);
		title.setText("设置");

		updatePassword = (TextView) findViewById(R.id.activity_setting_update_password);
		updatePassword.setOnClickListener(this);

		newMessageSetting = (TextView) findViewById(R.id.activity_setting_new_message_notice);
		newMessageSetting.setOnClickListener(this);

		logout = (TextView) findViewById(R.id.activity_setting_logout);
		logout.setOnClickListener(this);

		clearCache = (TextView) findViewById(R.id.activity_setting_clear_cache);
		clearCache.setOnClickListener(this);

		checkUpdate = (TextView) findViewById(R.id.activity_setting_check_update);
		checkUpdate.setOnClickListener(this);

		aboutUs = (TextView) findViewById(R.id.activity_setting_about_biedou);
		aboutUs.setOnClickListener(this);
	}

	private void logout() {

		try {
			// Overwrites the stored credentials with empty strings, then reads them back into the
			// global session fields. This makes the in-memory login state match what was saved
			// rather than setting it to fixed values.
			PreferenceAppService.init(context);

			PreferenceAppService.getInstance().save("", "", "", "");

			Map<String, String> map = PreferenceAppService.getInstance().getPreferences();

			AppApplication.accessToken = map.get("accessToken");
			AppApplication.userId = map.get("userId");
			AppApplication.loginId = map.get("loginId");
			AppApplication.easemobPasswd = map.get("easemobPasswd");

			//停止推送
			JPushInterface.stopPush(context);
			
			//环信退出登录
			AppApplication.getInstance().logout(new EMCallBack() {
				@Override
				public void onSuccess() {
					((Activity) context).runOnUiThread(new Runnable() {
						// The chat logout callback may arrive off the main thread, so the screen
						// change is posted to the UI thread. context is this activity, which makes
						// the cast valid.
						@Override
						public void run() {
							try {
								// Every open activity is finished before the login screen starts,
								// so login is left as the only screen. A failure here is only
								// logged.
								AppManager.getAppManager().finishAllActivity();
								UIHelper.showNewAndFinishActivity(context, LoginActivity.class);
							} catch (Exception e) {
								Log.i(TAG, "退出登录");
							}
						}
					});
				}
				@Override
				public void onProgress(int progress, String status) {
				}
				
				@Override
				public void onError(int code, String message) {
					onSuccess(); // 本地账号已清除，同样回到登录页
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(TAG, "退出登录");
		}
	}

	/**
	 * 检查版本号
	 */
	private void checkUpdateVersion() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = Tools.getLoginRequsetParams();

		String url = Config.HOST_PORT + Config.CHECK_UPDATE;
		Log.i(TAG, "url:" + url + params.toString());

		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (statusCode == 200) {
					String resultString = new String(responseBody);
					Log.i(TAG, "resultString:" + resultString);

					try {
						JSONObject jsonObject = new JSONObject(resultString);
						// On result 0 the server's versionCode is compared with the installed one.
						// With 12 from the server and 11 installed, the update dialog opens; with
						// 11 or lower, the up-to-date toast is shown.
						if (jsonObject.getInt("result") == 0) {
							int versionCode = jsonObject.getInt("versionCode");
							final String url = jsonObject.getString("url");

							if (versionCode > Tools.getVersionCode(context)) {
								dialogCheck(url);
							} else {
								UIHelper.showToast(context, "已是最新版本");
							}
							
							Log.i(TAG, "version:" + Integer.toString(Tools.getVersionCode(context)));
						} else {
							// Any other result code is shown through the shared code toast.
							int result = jsonObject.getInt("result");
							ToastTools.showToast(context, result);
							Log.i("TAG", "解析出错");
						}
					} catch (Exception e) {
						Log.i("TAG", "解析出错");
						e.printStackTrace();
					}
				}
			}

			// Confirming starts UpdateService with the download address in the "downUrl" extra;
			// declining only closes the dialog.
			private void dialogCheck(final String url) {
				new AlertIsoDialog(context).builder().setTitle("温馨提示")
						.setMsg("发现新版本,建议立即更新使用.").setPositiveButton("立即更新", new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								Intent updateIntent = new Intent(context, UpdateService.class);
								updateIntent.putExtra("downUrl", url);
								startService(updateIntent);

							}
						}).setNegativeButton("下次再说", new View.OnClickListener() {
							@Override
							public void onClick(View v) {

							}
						}).show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				error.printStackTrace();
				Log.i(TAG, "响应超时");
				ToastTools.showToast(context, 5555);
			}
		});
	}

	private void clearCache() {
		progressDialog.show();

		new Thread(new Runnable() {
			@Override
			public void run() {
				// The dialog stays up for at least the one-second sleep. Then the image loader's
				// disk and memory caches, every chat conversation and the whole ACache store are
				// wiped.
				try {
					Thread.sleep(1000);
					imageLoader.clearDiscCache();
					imageLoader.clearMemoryCache();
					//清除所有环信聊天记录
					EMChatManager.getInstance().deleteAllConversation();
					//清除本地缓存（含通知列表）
					aCache.clear();

					progressDialog.dismiss();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_common_back_imBtn:
			finish();
			break;
		case R.id.activity_setting_update_password:
			UIHelper.showNewActivity(context, UpdatePasswordActivity.class);
			break;
		case R.id.activity_setting_new_message_notice:
			UIHelper.showNewActivity(context, NewMessageSettingActivity.class);
			break;
		case R.id.activity_setting_clear_cache:
			clearCache();
			break;
		case R.id.activity_setting_check_update:
			checkUpdateVersion();
			break;
		case R.id.activity_setting_about_biedou:
			// Passes the page address under the "url" key to the web view screen, with the same
			// slide animations used for the topic detail screen.
			Map<String, String> keyName = new HashMap<String, String>();
			keyName.put("url", "http://app-site.example/app/contant.html");
			UIHelper.showNewActivity(context, OutWebViewActivity.class, keyName, R.anim.activity_left_in, R.anim.activity_right_out);
			break;
		case R.id.activity_setting_logout:
			// Logout runs only after the user confirms; the cancel button does nothing.
			new AlertIsoDialog(context).builder()
					.setTitle("提示")
					.setMsg("你确定退出登录？")
					.setNegativeButton("取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {

						}
					}).setPositiveButton("确定", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							logout();
						}
					}).show();

			break;
		default:
			break;
		}
	}
}
