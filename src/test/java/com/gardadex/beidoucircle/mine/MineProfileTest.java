/*
 * Exercises UpdateUserActivity against the test server for a user logged in during setUp. The
 * tests cover the loaded fields and saving edited fields, with sex chosen from a bottom menu and
 * the place from a wheel dialog. They also check that the anonymous nickname is sent only after it
 * is edited, that a head photo is picked, cropped, uploaded and shown, and that the form's checks
 * and a refused save behave as expected. open() builds the screen and waits for its data to load.
 * info() reads the profile back from the server, so the checks compare against what was stored and
 * not only against the screen.
 */
package com.gardadex.beidoucircle.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gardadex.beidoucircle.R;
import com.gardadex.beidoucircle.TestEnv;
import com.gardadex.beidoucircle.activity.UpdateUserActivity;
import com.gardadex.beidoucircle.utils.Config;
import com.gardadex.beidoucircle.utils.Tools;
import com.gardadex.beidoucircle.widget.linkage.WheelView;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Editing the profile and the head photo (UpdateUserActivity). */
@RunWith(RobolectricTestRunner.class)
public class MineProfileTest {
	/**
	 * The login answer; its userId selects the profile that info() reads.
	 */
	private JSONObject user;

	@Before
	public void setUp() throws Exception {
		TestEnv.server();
		user = TestEnv.loginAsNew("王小明");
	}

	/** Opens the screen and waits until the user's data is in it. */
	private UpdateUserActivity open() {
		UpdateUserActivity a = Robolectric.buildActivity(UpdateUserActivity.class).setup().get();
		// The company field is the sign that loading has finished; open() returns once that field
		// is no longer empty.
		TestEnv.waitFor(() -> !text(a, R.id.activity_update_user_company).isEmpty());
		return a;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Posts USER_INFO for the user's own id and returns the "user" object of the answer.
	 */
	private JSONObject info() {
		try {
			return TestEnv.post(Config.USER_INFO, TestEnv.as(user, "infoUserId", user.getString("userId")))
					.getJSONObject("user");
		} catch (Exception e) {
			// Checked exceptions become AssertionError, so lambdas passed to waitFor can call
			// info() without declaring them.
			throw new AssertionError(e);
		}
	}

	/** Clicks item i of the bottom menu that is showing, after checking its items. */
	private static void menu(Activity a, int i, String... items) {
		// The bottom menu is looked for in every root view held by the shadow WindowManager, and
		// the first root that contains the menu list is used.
		for (View root : ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews()) {
			ListView list = (ListView) root.findViewById(R.id.widget_bottom_menu_list);
			if (list != null) {
				// The number of items and each label are checked in order before the click, so a
				// menu in a different order fails instead of choosing the wrong item.
				assertEquals(items.length, list.getCount());
				for (int k = 0; k < items.length; k++) {
					assertEquals(items[k], list.getItemAtPosition(k));
				}
				// Clicks position i with id i and no item view.
				list.performItemClick(null, i, i);
				return;
			}
		}
		// No open window held a bottom menu.
		throw new AssertionError("no menu");
	}

	@Test
	public void editProfileSavesFieldsAndSendsNicknameOnlyWhenChanged() throws Exception {
		UpdateUserActivity a = open();
		assertEquals("王小明", text(a, R.id.activity_update_user_name));
		assertEquals("男", text(a, R.id.activity_update_user_sex));
		assertEquals("工程师", text(a, R.id.activity_update_user_position));
		assertEquals("北京   东城区", text(a, R.id.activity_update_user_location));
		// The nickname stored on the server; the field on screen must match it.
		String nickname = info().getString("nikename");
		assertEquals(nickname, text(a, R.id.activity_update_user_anonymous_name));
		// meanwhile the nickname is changed elsewhere: an unchanged field here must not overwrite it
		TestEnv.post(Config.UPDATE_USER, TestEnv.as(user, "name", "王小明", "company", "北斗", "position", "工程师",
				"province", "北京", "city", "东城区", "nikename", "路人甲"));

		type(a, R.id.activity_update_user_name, "Lily");
		type(a, R.id.activity_update_user_company, "星图公司");
		type(a, R.id.activity_update_user_position, "经理");
		a.findViewById(R.id.activity_update_user_sex).performClick();
		// Item 1 of the sex menu is the second choice; after saving, the server stores it as sex
		// 2.
		menu(a, 1, "男", "女");
		assertEquals("女", text(a, R.id.activity_update_user_sex));
		a.findViewById(R.id.activity_update_user_location).performClick();
		Dialog cities = ShadowDialog.getLatestDialog();
		assertTrue(cities.isShowing());
		((WheelView) cities.findViewById(R.id.id_province)).setCurrentItem(2); // 上海
		((WheelView) cities.findViewById(R.id.id_city)).setCurrentItem(1); // 徐汇区
		// The confirm button writes the chosen province and city into the location field.
		cities.findViewById(R.id.btn_confirm).performClick();
		assertEquals("上海   徐汇区", text(a, R.id.activity_update_user_location));
		// The save button in the title bar; it checks the form and posts the update.
		a.findViewById(R.id.title_release_dynamic_release).performClick();
		TestEnv.waitForToast("更新信息成功");
		// A successful save closes the screen.
		assertTrue(a.isFinishing());
		JSONObject saved = info();
		assertEquals("Lily", saved.getString("name"));
		assertEquals(2, saved.getInt("sex"));
		assertEquals("星图公司 经理 上海 徐汇区", saved.getString("company") + " " + saved.getString("position") + " "
				+ saved.getString("province") + " " + saved.getString("city"));
		// The nickname field was not edited, so it was not sent, and the value changed elsewhere
		// is kept.
		assertEquals("路人甲", saved.getString("nikename"));

		// Opening the screen a second time reloads it from the server, so it shows the saved sex;
		// editing the nickname this time makes the save send it.
		UpdateUserActivity b = open();
		assertEquals("女", text(b, R.id.activity_update_user_sex));
		type(b, R.id.activity_update_user_anonymous_name, "小飞侠");
		b.findViewById(R.id.title_release_dynamic_release).performClick();
		TestEnv.waitFor(b::isFinishing);
		assertEquals("小飞侠", info().getString("nikename"));
	}

	@Test
	public void headPhotoFromGalleryIsUploadedAndShown() throws Exception {
		// A 40×30 solid red PNG is written with ImageIO into the app's cache directory, so the
		// pick result can point at a real file.
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "red.png");
		BufferedImage red = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 40; x++) {
			for (int y = 0; y < 30; y++) {
				red.setRGB(x, y, 0xFF0000);
			}
		}
		ImageIO.write(red, "png", picture);
		UpdateUserActivity a = open();
		a.findViewById(R.id.activity_update_user_head_photo).performClick();
		menu(a, 1, "拍照", "从相册选择", "取消");
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Returns the pick result with the file's Uri; the activity then starts a crop for that
		// same Uri.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Intent crop = shadowOf(a).getNextStartedActivity();
		assertEquals(Uri.fromFile(picture), crop.getData());
		// the crop screen answers the picture it was given
		Bitmap cropped = BitmapFactory.decodeFile(picture.getPath());
		// The crop result carries the bitmap in the "data" extra.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		// The upload runs in the background; the test waits until the server's headImg path
		// contains /upload/head/.
		TestEnv.waitFor(() -> info().optString("headImg").contains("/upload/head/"));
		ImageView head = (ImageView) a.findViewById(R.id.activity_update_user_head_photo);
		TestEnv.waitFor(() -> {
			if (!(head.getDrawable() instanceof BitmapDrawable)) {
				return false;
			}
			// The source pixel is exactly red 255, green 0; the limits of >200 and <60 leave room
			// for resampling while still telling red apart from other images.
			int pixel = ((BitmapDrawable) head.getDrawable()).getBitmap().getPixel(1, 1);
			return Color.red(pixel) > 200 && Color.green(pixel) < 60;
		});
	}

	@Test
	public void formChecksAndRefusedSave() throws Exception {
		UpdateUserActivity a = open();
		// Each row gives name, company, position, nickname and the expected toast. Only one field
		// in each row is invalid, so each toast shows which check failed. A blank name of one
		// space counts as empty.
		String[][] cases = {
				{ " ", "北斗", "工程师", "昵称", "用户名不能为空" },
				{ "王2", "北斗", "工程师", "昵称", "用户名只能输入中英文" },
				{ "王", "", "工程师", "昵称", "公司名称不能为空" },
				{ "王", "北斗3号", "工程师", "昵称", "公司名称只能输入中英文" },
				{ "王", "北斗", "", "昵称", "职位名称不能为空" },
				{ "王", "北斗", "工程师!", "昵称", "职位名称只能输入中英文" },
				{ "王", "北斗", "工程师", "", "匿名昵称不能为空" } };
		for (String[] c : cases) {
			type(a, R.id.activity_update_user_name, c[0]);
			type(a, R.id.activity_update_user_company, c[1]);
			type(a, R.id.activity_update_user_position, c[2]);
			type(a, R.id.activity_update_user_anonymous_name, c[3]);
			a.findViewById(R.id.title_release_dynamic_release).performClick();
			// The toast is read right after the click without waiting, so these checks run before
			// any request is sent.
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
		}
		// Eight letters are typed, but the field keeps seven and shows the limit toast.
		type(a, R.id.activity_update_user_name, "ABCDEFGH");
		assertEquals("ABCDEFG", text(a, R.id.activity_update_user_name));
		assertEquals("最多输入7个字", ShadowToast.getTextOfLatestToast());
		// None of the refused saves reached the server.
		assertEquals("王小明", info().getString("name"));

		// logging in elsewhere makes this token stale: the refusal's code is shown as its message
		TestEnv.post(Config.LOGIN, "mobileNum", user.getString("loginId"), "password", Tools.get32MD5("123456"));
		// The last case left the nickname empty; filling it makes the form valid, so this save
		// reaches the server with the stale token.
		type(a, R.id.activity_update_user_anonymous_name, "昵称");
		a.findViewById(R.id.title_release_dynamic_release).performClick();
		TestEnv.waitForToast("登录已失效，请重新登录");
		// A refused save leaves the screen open.
		assertFalse(a.isFinishing());
	}
}
