/*
 * Lets the user toggle four notification preferences with SlideSwitch controls: new-message
 * notice, sound, vibration and do-not-disturb. Each switch change works out all four values from
 * the current map, saves them through PreferenceAppService and reloads the map. It then posts
 * UPDATE_STATUS to a Handler. The Handler redraws the switches and applies the settings to
 * AppApplication statics and the push SDK, covering silence hours and notification sound or
 * vibration.
 */
package com.gardadex.beidoucircle.activity;

import android.app.Notification;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.gardadex.beidoucircle.AppApplication;
import com.gardadex.beidoucircle.R;
import com.gardadex.beidoucircle.model.PreferenceAppService;
import com.gardadex.beidoucircle.widget.SlideSwitch;

import java.util.Map;

/**
 * 新消息通知设置页面
 * 
 *
 */
public class NewMessageSettingActivity extends BaseActivity implements
		SlideSwitch.OnSwitchChangedListener {
	private final String TAG = "NewMessageSettingActivity";
	private static final int UPDATE_STATUS = 4;

	private Context context;

	private TextView title;
	private SlideSwitch newMessageNotice;
	private SlideSwitch voice;
	private SlideSwitch vibration;
	private SlideSwitch interrupt;

	private Map<String, Boolean> map = null;

	/**
	 * The Handler is created with the activity, on the main thread, so handleMessage runs there
	 * and may touch the switches.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case UPDATE_STATUS: // 更新消息通知信息
				updateViewStatus();
				updateMessageSetting();
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_message_setting);
		context = this;

		getNewMessageSetting();
		initView();
	}

	/** 得到消息提醒设置 */
	private void getNewMessageSetting() {
		PreferenceAppService.init(context);
		map = PreferenceAppService.getInstance().getMessageSetting();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title_common_title);
		title.setText("新消息通知设置");

		newMessageNotice = (SlideSwitch) findViewById(R.id.activity_new_message_setting_new_message);
		newMessageNotice.setOnSwitchChangedListener(this);

		voice = (SlideSwitch) findViewById(R.id.activity_new_message_setting_voice);
		voice.setOnSwitchChangedListener(this);

		vibration = (SlideSwitch) findViewById(R.id.activity_new_message_setting_vibration);
		vibration.setOnSwitchChangedListener(this);

		interrupt = (SlideSwitch) findViewById(R.id.activity_new_message_setting_no_interrupt);
		interrupt.setOnSwitchChangedListener(this);

		updateViewStatus();

	}

	/** 根据map中保存的状态改变视图状态 */
	private synchronized void updateViewStatus() {
		// If no setting map was loaded, the switches are left in their layout state.
		if (null != map) {
			newMessageNotice.setStatus(map.get("newMessageNotice"));
			voice.setStatus(map.get("voice"));
			vibration.setStatus(map.get("vibration"));
			interrupt.setStatus(map.get("interrupt"));
		}
	}

	/** 保存状态 */
	private synchronized void saveViewStatus(boolean newMessageNotice,
			boolean voice, boolean vibration, boolean interrupt) {
		PreferenceAppService.getInstance().saveMessageSetting(newMessageNotice,
				voice, vibration, interrupt);
		// The map is reloaded from storage so that the next switch change reads the values just
		// saved.
		map = PreferenceAppService.getInstance().getMessageSetting();
		// 发送消息，更新UI
		Message msg = Message.obtain();
		msg.what = UPDATE_STATUS;
		mHandler.sendMessage(msg);
	}

	/** 更新设置消息状态。并做相应的操作 */
	private void updateMessageSetting() {
		PreferenceAppService.init(context);
		map = PreferenceAppService.getInstance().getMessageSetting();

		AppApplication.newMessageNotice = map.get("newMessageNotice");
		AppApplication.voice = map.get("voice");
		AppApplication.vibration = map.get("vibration");
		AppApplication.interrupt = map.get("interrupt");

		// 免打扰设置
		if (AppApplication.interrupt) {
			// 开启免打扰设置，设置23点-次日8点不接收极光推送消息，8点正常接收
			JPushInterface.setSilenceTime(AppApplication.applicationContext,
					23, 0, 8, 0);
		} else {
			// 关闭免打扰 时间为 00:00:00:00 认为无效
			JPushInterface.setSilenceTime(AppApplication.applicationContext, 0,
					0, 0, 0);
		}

		// 根据是否有声音和震动设置通知样式
		BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(
				AppApplication.applicationContext);

		// notificationDefaults is set only when new-message notice is on and at least one of sound
		// or vibration is on. For example, with sound on and vibration off, it becomes
		// DEFAULT_SOUND. With both off, or notice off, it is left unset.
		if (AppApplication.newMessageNotice) {
			if (AppApplication.voice && AppApplication.vibration) {
				builder.notificationDefaults = Notification.DEFAULT_SOUND
						| Notification.DEFAULT_VIBRATE;
			} else if (AppApplication.voice) {
				builder.notificationDefaults = Notification.DEFAULT_SOUND;
			} else if (AppApplication.vibration) {
				builder.notificationDefaults = Notification.DEFAULT_VIBRATE;
			}
		}
		// The builder is registered under id 1, replacing any builder registered earlier under
		// that id.
		JPushInterface.setPushNotificationBuilder(1, builder);

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_common_back_imBtn:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onSwitchChanged(SlideSwitch slideSwitch, int status) {

		switch (slideSwitch.getId()) {
		case R.id.activity_new_message_setting_new_message: // 新消息通知开关  关闭则其余的选项也是关闭的
			// status 1 means on. Switching the master notice off saves notice, sound and vibration
			// as false. Switching it on saves all three as true. Do-not-disturb keeps its stored
			// value either way.
			saveViewStatus(1 == status, 1 == status,
					1 == status,
					map.get("interrupt"));
			break;

		case R.id.activity_new_message_setting_voice: // 声音提醒开关
			// Notice stays on while sound or vibration is on. For example, turning sound off while
			// vibration is already off also saves notice as false.
			if (1 == status || map.get("vibration"))
				saveViewStatus(true, 1 == status,
						map.get("vibration"), map.get("interrupt"));
			else
				saveViewStatus(false, 1 == status,
						map.get("vibration"), map.get("interrupt"));
			break;

		case R.id.activity_new_message_setting_vibration: // 震动开关
			if (1 == status || map.get("voice"))
				saveViewStatus(true, map.get("voice"), 1 == status,
						map.get("interrupt"));
			else
				saveViewStatus(false, map.get("voice"), 1 == status,
						map.get("interrupt"));
			break;

		case R.id.activity_new_message_setting_no_interrupt: // 免打扰开关
			// Do-not-disturb changes only its own value; the other three are saved as they stand.
			saveViewStatus(map.get("newMessageNotice"), map.get("voice"),
					map.get("vibration"), 1 == status);
			break;

		default:
			break;
		}
	}
}
