/*
 * Covers NewMessageSettingActivity and SettingActivity for a user logged in to the server and to
 * the chat SDK in setUp. The tests check the four message switches and the push style that follows
 * from them, clearing the cache and chat history, and an update check in which UpdateService
 * downloads the APK and starts its install. They also check that logout reaches the login screen,
 * ignores later incoming calls and still leads to login after a restart. Push results are read
 * from JPushInterface's private static fields by reflection. app.onCreate() is called again to
 * replay application start with the saved data.
 */
package com.gardadex.beidoucircle.mine;

import static android.app.Notification.DEFAULT_SOUND;
import static android.app.Notification.DEFAULT_VIBRATE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.gardadex.beidoucircle.AppApplication;
import com.gardadex.beidoucircle.AppStart;
import com.gardadex.beidoucircle.R;
import com.gardadex.beidoucircle.TestEnv;
import com.gardadex.beidoucircle.activity.LoginActivity;
import com.gardadex.beidoucircle.activity.MainActivity;
import com.gardadex.beidoucircle.activity.NewMessageSettingActivity;
import com.gardadex.beidoucircle.activity.SettingActivity;
import com.gardadex.beidoucircle.model.PreferenceAppService;
import com.gardadex.beidoucircle.service.UpdateService;
import com.gardadex.beidoucircle.utils.ACache;
import com.gardadex.beidoucircle.utils.FileTools;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

/** Settings: message switches, clear cache, update check and download, logout. */
@RunWith(RobolectricTestRunner.class)
public class MineSettingsTest {
	/**
	 * The running Robolectric application; started activities, the package manager and broadcasts
	 * are checked through it.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		TestEnv.server();
		app = RuntimeEnvironment.getApplication();
		TestEnv.loginAsNew("王小明");
		// as LoginActivity does after the server's login: the chat login
		EMChatManager.getInstance().login(AppApplication.userId, AppApplication.easemobPasswd, new EMCallBack() {
			public void onSuccess() {
			}

			public void onError(int code, String message) {
			}

			public void onProgress(int progress, String status) {
			}
		});
		// Stores the chat account's name and password in AppApplication, the same values used for
		// the chat login.
		AppApplication.getInstance().setUserName(AppApplication.userId);
		AppApplication.getInstance().setPassword(AppApplication.easemobPasswd);
	}

	/** What the push stand-in was given: builder 1's notificationDefaults, then the silence time. */
	private static int[] push() throws Exception {
		// The builders map is keyed by Integer, and get(1) boxes 1, so the builder the app set for
		// id 1 is found.
		Map<?, ?> builders = (Map<?, ?>) field("builders");
		// Three numbers in a fixed order: the notification defaults, the silence start hour and
		// the silence end hour; the minutes are not checked.
		return new int[] { ((BasicPushNotificationBuilder) builders.get(1)).notificationDefaults,
				(Integer) field("silenceStartHour"), (Integer) field("silenceEndHour") };
	}

	private static Object field(String name) throws Exception {
		// The fields are private and static, so setAccessible is needed, and get(null) reads them
		// without an instance.
		Field f = JPushInterface.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}


	/**
	 * Checks that the latest dialog is showing and that the button has the expected label, then
	 * clicks it.
	 */
	private static Dialog clickDialogButton(int button, String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals(text, ((TextView) d.findViewById(button)).getText().toString());
		d.findViewById(button).performClick();
		return d;
	}

	@Test
	public void messageSwitchesSaveAndSetThePushStyle() throws Exception {
		NewMessageSettingActivity a = Robolectric.buildActivity(NewMessageSettingActivity.class).setup().get();
		// switch (id), then the settings saved and what the push SDK gets
		Object[][] steps = {
				{ R.id.activity_new_message_setting_voice, true, false, true, true, DEFAULT_VIBRATE, 23, 8 },
				{ R.id.activity_new_message_setting_vibration, false, false, false, true, 0, 23, 8 },
				{ R.id.activity_new_message_setting_new_message, true, true, true, true, DEFAULT_SOUND | DEFAULT_VIBRATE, 23, 8 },
				{ R.id.activity_new_message_setting_vibration, true, true, false, true, DEFAULT_SOUND, 23, 8 },
				{ R.id.activity_new_message_setting_no_interrupt, true, true, false, false, DEFAULT_SOUND, 0, 0 } };
		// Each row follows from the previous one. Voice off leaves only DEFAULT_VIBRATE. Turning
		// vibration off as well also turns off newMessageNotice and gives defaults of 0. Turning
		// new messages on again sets voice and vibration on, giving DEFAULT_SOUND|DEFAULT_VIBRATE.
		// Turning no-interrupt off sets the silence hours from 23–8 to 0–0.
		for (Object[] s : steps) {
			a.findViewById((Integer) s[0]).performClick();
			// Runs the main-looper work posted by the click before the saved settings and the push
			// state are checked.
			shadowOf(Looper.getMainLooper()).idle();
			// Map equality compares every entry, so getMessageSetting must hold exactly these four
			// keys with Boolean values.
			assertEquals(Map.of("newMessageNotice", s[1], "voice", s[2], "vibration", s[3], "interrupt", s[4]),
					PreferenceAppService.getInstance().getMessageSetting());
			assertArrayEquals(new int[] { (Integer) s[5], (Integer) s[6], (Integer) s[7] }, push());
		}

		// at start the application turns the saved settings into the same push style
		boolean[][] saved = { { true, true, true, true }, { true, true, false, false }, { true, false, true, false },
				{ false, true, true, true }, { true, false, false, false } };
		// Each saved row is notice, voice, vibration, interrupt. For example,
		// {true,true,false,false} gives DEFAULT_SOUND and no silence time. With notice off,
		// {false,true,true,true} gives defaults of 0 but still a silence time of 23–8.
		int[][] style = { { DEFAULT_SOUND | DEFAULT_VIBRATE, 23, 8 }, { DEFAULT_SOUND, 0, 0 }, { DEFAULT_VIBRATE, 0, 0 },
				{ 0, 23, 8 }, { 0, 0, 0 } };
		for (int i = 0; i < saved.length; i++) {
			PreferenceAppService.getInstance().saveMessageSetting(saved[i][0], saved[i][1], saved[i][2], saved[i][3]);
			// Runs application start again, so the saved settings are read and sent to the push
			// SDK.
			app.onCreate();
			assertArrayEquals(style[i], push());
		}
	}

	@Test
	public void clearCacheEmptiesCacheAndChats() throws Exception {
		// A cache entry written before the clear must be gone after it.
		ACache cache = ACache.get(FileTools.getDefaultSavePath());
		cache.put("notice_list", "[1,2]");
		// Sending a text to "0" creates a stored conversation that the clear must empty.
		EMChatManager.getInstance().sendMessage(EMMessage.createTxtSendMessage("你好", "0"), null);
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		a.findViewById(R.id.activity_setting_clear_cache).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// The progress dialog closes when clearing finishes.
		TestEnv.waitFor(() -> !progress.isShowing());
		assertNull(cache.getAsString("notice_list"));
		// Conversations are loaded again, so the check reads the state after the clear.
		EMChatManager.getInstance().loadAllConversations();
		assertTrue(EMChatManager.getInstance().getConversation("0").getAllMessages().isEmpty());
	}

	@Test
	public void updateCheckDownloadsAndInstallsANewerVersion() throws Exception {
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		a.findViewById(R.id.activity_setting_check_update).performClick();
		// The version check answers asynchronously; the update dialog appears when it does.
		TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		clickDialogButton(R.id.widget_alert_iso_dialog_positive, "立即更新");
		// The update button starts UpdateService; Robolectric records the intent but does not run
		// the service.
		Intent start = shadowOf(a).getNextStartedService();
		assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
		// The service is created with that intent and given one start command with flags 0 and
		// startId 1.
		ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class, start).create()
				.startCommand(0, 1);
		// peek waits without removing the intent; the install is started on the application once
		// the download has finished.
		TestEnv.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		// The downloaded file must match, byte for byte, the APK resource the test server serves.
		try (InputStream apk = StubServer.class.getResourceAsStream("files/beidoucircle_2.apk")) {
			assertArrayEquals(apk.readAllBytes(), Files.readAllBytes(Paths.get(install.getData().getPath())));
		}

		// installed version 2 is the newest
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		a.findViewById(R.id.activity_setting_check_update).performClick();
		TestEnv.waitForToast("已是最新版本");
	}

	/** Sends the chat service's incoming-call broadcast; returns how many calls CallReceiver has logged. */
	private int incomingCallsLogged() {
		// Each call sends one incoming-call broadcast and returns the number of CallReceiver log
		// entries. The count grows over the whole test, so the same count before and after logout
		// means the later call was not handled.
		app.sendBroadcast(new Intent(EMChatManager.getInstance().getIncomingCallBroadcastAction())
				.putExtra("from", "1").putExtra("type", "voice"));
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowLog.getLogsForTag("CallReceiver").size();
	}

	@Test
	public void logoutLeadsToLoginAlsoAfterARestart() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(1, incomingCallsLogged());
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		a.findViewById(R.id.activity_setting_logout).performClick();
		// Confirms logout in the dialog; the login screen is then started asynchronously.
		clickDialogButton(R.id.widget_alert_iso_dialog_positive, "确定");
		TestEnv.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Logout closes both the main screen and the settings screen.
		assertTrue(main.isFinishing() && a.isFinishing());
		assertTrue(JPushInterface.isPushStopped(app));
		assertEquals(1, incomingCallsLogged()); // a call after logout is ignored

		app.onCreate(); // the app starts again with what it kept
		AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();
		TestEnv.waitFor(() -> {
			// Each poll moves the clock forward by 200 ms, so delayed work posted by AppStart can
			// run and start its next screen.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return shadowOf(start).peekNextStartedActivity() != null;
		});
		assertEquals(LoginActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}
}
