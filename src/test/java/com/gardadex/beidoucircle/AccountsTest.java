/*
 * Drives the account screens end to end under Robolectric. Each test builds an activity, types
 * into its fields by id, clicks, and waits for the toast, title or started activity that follows.
 * Many tests then read the result back from the server with TestEnv.post. setUp takes the server
 * from TestEnv before each test. Registration has to pass its steps in order through the helpers:
 * number, then SMS code and password, then profile. The check tests fix one input at a time and
 * assert each error toast in the order the screens check their fields.
 */
package com.gardadex.beidoucircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gardadex.beidoucircle.activity.FindPasswordActivity;
import com.gardadex.beidoucircle.activity.LoginActivity;
import com.gardadex.beidoucircle.activity.MainActivity;
import com.gardadex.beidoucircle.activity.RegisterActivity;
import com.gardadex.beidoucircle.activity.SettingActivity;
import com.gardadex.beidoucircle.activity.UpdatePasswordActivity;
import com.gardadex.beidoucircle.utils.Config;
import com.gardadex.beidoucircle.utils.Tools;
import com.gardadex.beidoucircle.widget.linkage.WheelView;

import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Register, log in, find password and change password, through their screens and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
	/**
	 * Kept so tests can read the SMS codes it issued and change its user records.
	 */
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TestEnv.server();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Clicks and waits for the toast with this text (shown now or when the answer arrives). */
	private static void clickExpect(Activity a, int id, String toast) {
		// Resetting first keeps waitForToast from matching a toast left over from an earlier
		// click.
		ShadowToast.reset();
		click(a, id);
		TestEnv.waitForToast(toast);
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.title_common_title)).getText().toString();
	}

	/** Waits for the screen the activity opens and returns its class name. */
	private static String nextScreen(Activity a) {
		// peekNextStartedActivity only looks, and getNextStartedActivity then takes the intent, so
		// a later call sees the screen started after it.
		TestEnv.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	private static RegisterActivity registerScreen() {
		return Robolectric.buildActivity(RegisterActivity.class).setup().get();
	}

	/** Register step one: the number. */
	private static void toPasswordStep(RegisterActivity a, String mobile) {
		type(a, R.id.activity_register_phone_number, mobile);
		click(a, R.id.activity_register_next_1);
		// The register screen changes steps in place, so step one counts as done once the shared
		// title reads the password step's title.
		TestEnv.waitFor(() -> title(a).equals("设置密码"));
	}

	/** Register step two: the SMS code and password. */
	private void toProfileStep(RegisterActivity a, String mobile) {
		clickExpect(a, R.id.activity_register_get_verificate_code, "验证码已发");
		// The second argument of smsCode differs by flow: 1 here, 2 in the find-password test.
		type(a, R.id.activity_register_verificate_code, server.smsCode(mobile, 1));
		type(a, R.id.activity_register_password, "abc123");
		click(a, R.id.activity_register_next_2);
		TestEnv.waitFor(() -> title(a).equals("设置个人信息"));
	}

	private static LoginActivity login(String mobile, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.activity_login_phone_number, mobile);
		type(login, R.id.activity_login_password, password);
		return login;
	}

	/** Whether the wheel draws anything inside its current row, between its two lines. */
	private static boolean drawsCurrentRow(WheelView wheel) {
		// A new ARGB bitmap starts fully transparent, with every pixel 0, so any non-zero pixel
		// means the wheel drew there.
		Bitmap bitmap = Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888);
		wheel.draw(new Canvas(bitmap));
		int row = wheel.getResources().getDimensionPixelSize(R.dimen.widget_wheel_item_height);
		// Matches WheelView.onDraw's centring: a height of 200 and rows of 40 give top 80 in both.
		int top = (wheel.getHeight() - row) / 2;
		// Keeps clear of the two lines of width 2 that are drawn at top and at top + row, so only
		// row content counts.
		for (int y = top + 3; y < top + row - 2; y++) {
			for (int x = 0; x < wheel.getWidth(); x++) {
				if (bitmap.getPixel(x, y) != 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Uses native graphics so the canvas in drawsCurrentRow writes real pixels.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void registerInThreeStepsReachesMain() throws Exception {
		RegisterActivity a = registerScreen();
		toPasswordStep(a, "13900000001");
		toProfileStep(a, "13900000001");
		type(a, R.id.activity_register_name, "Li四");
		type(a, R.id.activity_register_company, "北斗");
		type(a, R.id.activity_register_position, "工程师");
		// gender from the bottom popup
		click(a, R.id.activity_register_gender);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView genders = popup.getContentView().findViewById(R.id.widget_bottom_menu_list);
		// Clicks position 1 of the popup's list, which the next assertion shows is 女.
		genders.performItemClick(null, 1, 1);
		assertEquals("女", ((TextView) a.findViewById(R.id.activity_register_gender)).getText().toString());
		// province and city from the wheels
		click(a, R.id.activity_register_work_location);
		Dialog wheels = ShadowDialog.getLatestDialog();
		// Runs the queued main-thread work so the dialog's wheels are laid out and have a size
		// before they are drawn.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(drawsCurrentRow((WheelView) wheels.findViewById(R.id.id_province)));
		((WheelView) wheels.findViewById(R.id.id_province)).setCurrentItem(2);
		((WheelView) wheels.findViewById(R.id.id_city)).setCurrentItem(1);
		wheels.findViewById(R.id.btn_confirm).performClick();
		// Province 2 and city 1 are shown joined by three spaces, and the server later stores them
		// as separate fields.
		assertEquals("上海   徐汇区",
				((TextView) a.findViewById(R.id.activity_register_work_location)).getText().toString());

		click(a, R.id.activity_register_finish);
		assertEquals(MainActivity.class.getName(), nextScreen(a));
		assertTrue(AppApplication.isLogin());
		// After registering, the chat SDK's id must equal the app's user id.
		assertEquals(AppApplication.userId, DemoHXSDKHelper.getInstance().getHXId());
		// Reads the new user back from the server with its own token, to check that the profile
		// arrived with sex 2 for the second gender choice.
		JSONObject user = TestEnv.post(Config.USER_INFO, "accessToken", AppApplication.accessToken,
				"loginId", "13900000001", "userId", AppApplication.userId, "infoUserId", AppApplication.userId)
				.getJSONObject("user");
		assertEquals("Li四 2 上海 徐汇区", user.getString("name") + " " + user.getInt("sex") + " "
				+ user.getString("province") + " " + user.getString("city"));
	}

	@Test
	public void registerChecksAndWrongSmsCode() {
		RegisterActivity a = registerScreen();
		type(a, R.id.activity_register_phone_number, "1390000000");
		clickExpect(a, R.id.activity_register_next_1, "手机号格式不正确");
		toPasswordStep(a, "13900000002");
		clickExpect(a, R.id.activity_register_next_2, "验证码和密码不能为空");
		type(a, R.id.activity_register_verificate_code, "000000");
		type(a, R.id.activity_register_password, "abc12");
		clickExpect(a, R.id.activity_register_next_2, "密码必须大于6位字符");
		type(a, R.id.activity_register_password, "abc123");
		clickExpect(a, R.id.activity_register_next_2, "验证码错误");
		assertEquals("设置密码", title(a));
		// an unreadable answer to the code request leaves the button for another try
		String host = Config.HOST_PORT;
		TestEnv.serverAnswersAPage();
		clickExpect(a, R.id.activity_register_get_verificate_code, "请求失败，请检查网络");
		assertTrue(a.findViewById(R.id.activity_register_get_verificate_code).isClickable());
		Config.HOST_PORT = host;

		toProfileStep(a, "13900000002");
		type(a, R.id.activity_register_company, "北斗");
		type(a, R.id.activity_register_position, "工程师");
		clickExpect(a, R.id.activity_register_finish, "名称不能为空");
		type(a, R.id.activity_register_name, "李4");
		clickExpect(a, R.id.activity_register_finish, "名称只能输入中英文");
		type(a, R.id.activity_register_name, "李四");
		clickExpect(a, R.id.activity_register_finish, "工作所在地不能为空");
		click(a, R.id.activity_register_work_location);
		// Confirming the wheels without moving them fills in a location, so the next check to fail
		// is gender.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		clickExpect(a, R.id.activity_register_finish, "性别不能为空");
		assertFalse(a.isFinishing());
	}

	@Test
	public void registeredNumberIsSentToLogin() throws Exception {
		// TestEnv.register creates the account on the server directly, so the screen finds the
		// number already taken.
		String mobile = TestEnv.register("李四").getString("loginId");
		RegisterActivity a = registerScreen();
		type(a, R.id.activity_register_phone_number, mobile);
		clickExpect(a, R.id.activity_register_next_1, "该号码已经注册过，请登录");
		// The register screen closes itself after this toast.
		assertTrue(a.isFinishing());
	}

	@Test
	public void loginReachesMain() throws Exception {
		JSONObject user = TestEnv.register("王五");
		LoginActivity login = login(user.getString("loginId"), "123456");
		click(login, R.id.login);
		assertEquals(MainActivity.class.getName(), nextScreen(login));
		assertEquals(user.getString("userId"), AppApplication.userId);
		assertTrue(DemoHXSDKHelper.getInstance().isLogined());
	}

	private static boolean logged(String message) {
		// Compares whole messages logged under the LoginActivity tag.
		return ShadowLog.getLogsForTag("LoginActivity").stream().anyMatch(log -> log.msg.equals(message));
	}

	@Test
	public void loginWhoseChatLoginFailsStaysOnLogin() throws Exception {
		JSONObject user = TestEnv.register("王五");
		// the chat account has no password, so the chat SDK refuses its login
		Field users = StubServer.class.getDeclaredField("users");
		users.setAccessible(true);
		for (Object u : ((Map<?, ?>) users.get(server)).values()) {
			Field passwd = u.getClass().getDeclaredField("easemobPasswd");
			passwd.setAccessible(true);
			passwd.set(u, "");
		}
		LoginActivity login = login(user.getString("loginId"), "123456");
		click(login, R.id.login);
		// Both messages must be logged: setting the push alias still succeeds, and then the chat
		// login fails.
		TestEnv.waitFor(() -> logged("设置极光推送的别名成功") && logged("登陆环信失败"));
		// Once the progress dialog has closed, no next screen may have been started.
		TestEnv.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void loginAndFindPasswordChecks() throws Exception {
		String mobile = TestEnv.register("王五").getString("loginId");
		// Checks in order: number format, then an empty password, then a wrong password.
		LoginActivity login = login("1234", "123456");
		clickExpect(login, R.id.login, "手机号格式不正确");
		type(login, R.id.activity_login_phone_number, mobile);
		type(login, R.id.activity_login_password, "");
		clickExpect(login, R.id.login, "密码不能为空");
		type(login, R.id.activity_login_password, "1234567");
		clickExpect(login, R.id.login, "密码错误");

		FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
		clickExpect(find, R.id.activity_find_password_get_verificate_code, "手机号不能为空");
		type(find, R.id.activity_find_password_phone_number, "2390000000");
		clickExpect(find, R.id.activity_find_password_finish, "手机号格式不正确");
		type(find, R.id.activity_find_password_phone_number, mobile);
		clickExpect(find, R.id.activity_find_password_finish, "验证码不能为空");
		type(find, R.id.activity_find_password_code, "123456");
		clickExpect(find, R.id.activity_find_password_finish, "新密码不能为空");
		type(find, R.id.activity_find_password_password, "654321");
		clickExpect(find, R.id.activity_find_password_finish, "验证码错误");
		// A well-formed number that was never registered is refused as soon as a code is asked
		// for.
		type(find, R.id.activity_find_password_phone_number, "13911112222");
		clickExpect(find, R.id.activity_find_password_get_verificate_code, "该号码还没有注册");
	}

	@Test
	public void findPasswordThenLoginWithTheNewOne() throws Exception {
		String mobile = TestEnv.register("赵六").getString("loginId");
		LoginActivity login = login("", "");
		click(login, R.id.forget_password);
		// Building the find-password screen from the intent the login screen started keeps
		// whatever extras that screen put in it.
		Intent next = shadowOf(login).getNextStartedActivity();
		FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class, next).setup().get();
		type(find, R.id.activity_find_password_phone_number, mobile);
		clickExpect(find, R.id.activity_find_password_get_verificate_code, "验证码已发");
		type(find, R.id.activity_find_password_code, server.smsCode(mobile, 2));
		type(find, R.id.activity_find_password_password, "654321");
		clickExpect(find, R.id.activity_find_password_finish, "密码修改成功");
		// The find-password screen closes itself on success, and the same login screen then logs
		// in with the new password.
		assertTrue(find.isFinishing());

		type(login, R.id.activity_login_phone_number, mobile);
		type(login, R.id.activity_login_password, "654321");
		click(login, R.id.login);
		assertEquals(MainActivity.class.getName(), nextScreen(login));
	}

	@Test
	public void changePasswordFromSettings() throws Exception {
		String mobile = TestEnv.loginAsNew("孙七").getString("loginId");
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(settings, R.id.activity_setting_update_password);
		Intent next = shadowOf(settings).getNextStartedActivity();
		UpdatePasswordActivity a = Robolectric.buildActivity(UpdatePasswordActivity.class, next).setup().get();
		type(a, R.id.activity_update_old_password, "123456");
		type(a, R.id.activity_update_new_password_one, "abcdef");
		type(a, R.id.activity_update_new_password_two, "abcdef");
		clickExpect(a, R.id.activity_update_password_finish, "密码修改成功");
		assertTrue(a.isFinishing());
		// The server's login call with the new password's MD5 must give result 0.
		assertEquals(0, TestEnv.post(Config.LOGIN, "mobileNum", mobile, "password", Tools.get32MD5("abcdef"))
				.getInt("result"));
	}

	@Test
	public void changePasswordChecksAndWrongOldPassword() throws Exception {
		TestEnv.loginAsNew("孙七");
		UpdatePasswordActivity a = Robolectric.buildActivity(UpdatePasswordActivity.class).setup().get();
		int done = R.id.activity_update_password_finish;
		clickExpect(a, done, "旧密码不能为空");
		type(a, R.id.activity_update_old_password, "12345");
		clickExpect(a, done, "旧密码必须大于6位字符");
		type(a, R.id.activity_update_old_password, "654321");
		clickExpect(a, done, "新密码不能为空");
		type(a, R.id.activity_update_new_password_one, "abcde");
		clickExpect(a, done, "新密码必须大于6位字符");
		type(a, R.id.activity_update_new_password_one, "abcdef");
		type(a, R.id.activity_update_new_password_two, "abcdeg");
		clickExpect(a, done, "两次密码不一致");
		type(a, R.id.activity_update_new_password_two, "abcdef");
		// Every local check passes now, and 654321 is not the account's password, so the request
		// is made and refused with this toast.
		clickExpect(a, done, "原密码错误");
		assertFalse(a.isFinishing());
	}
}
