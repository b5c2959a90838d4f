/*
 * Tests the user profile screen, a user's topic list, my own anonymous topic list and reporting a
 * topic or a user, all against the stub server kept in server. user(id) opens UserDetailActivity
 * and waits until its loading view is GONE, which it also is after a failed fetch. next(from,
 * screen) checks which screen the previous one started and builds it from that intent, and
 * report(from) goes through the title menu's popup to ToReportActivity. Sent reports are checked
 * by the server's report count and by the lines the report screen logs under its class name tag.
 */
package com.gardadex.beidoucircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gardadex.beidoucircle.activity.HisDynamicListActivity;
import com.gardadex.beidoucircle.activity.MyAnonymousDynamicListActivity;
import com.gardadex.beidoucircle.activity.RealDynamicDetailActivity;
import com.gardadex.beidoucircle.activity.ToReportActivity;
import com.gardadex.beidoucircle.activity.UserDetailActivity;
import com.gardadex.beidoucircle.utils.Config;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DetailUserTest {
	/**
	 * Kept from setUp so the report test can read reportCount.
	 */
	private StubServer server;
	private JSONObject me;
	private JSONObject other;

	@Before
	public void setUp() throws Exception {
		server = TestEnv.server();
		other = TestEnv.register("李四");
		me = TestEnv.loginAsNew("张三");
	}

	private String topic(JSONObject user, String name, String content) throws Exception {
		// Reads the returned id as a string straight away, which is the form the id extras take.
		return TestEnv.post(name, TestEnv.as(user, "content", content, "imgs", "")).getString("id");
	}

	private UserDetailActivity user(String id) {
		UserDetailActivity detail = Robolectric.buildActivity(UserDetailActivity.class, new Intent().putExtra("id", id))
				.setup().get();
		// The loading view is GONE after a failed fetch as well, which is why the failure checks
		// can open profiles through this same helper.
		TestEnv.waitFor(() -> detail.findViewById(R.id.activity_user_detail_loading).getVisibility() == View.GONE);
		return detail;
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits until the topic list of the screen holds this many topics (of the two that exist). */
	private void topics(Activity screen, int rows) {
		ListView list = screen.findViewById(R.id.fragment_real_dynamic_listView);
		// The adapter is null until the list's first load sets it; the count then leaves out
		// header and footer rows, so rows counts topics only.
		TestEnv.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount()
				- list.getHeaderViewsCount() - list.getFooterViewsCount() == rows);
	}

	/** Opens the started screen. */
	private <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Checking the component's class name makes a tap that started some other screen fail here
		// instead of building the wrong activity.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Taps the only item (举报) of the title bar's menu. */
	private ToReportActivity report(Activity from) {
		from.findViewById(R.id.title_common_both_menu).performClick();
		// The menu lives in a popup window, outside the activity's views, so it is found through
		// the application's latest popup; position 0 is its only item.
		ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.widget_top_menu_list);
		menu.performItemClick(null, 0, 0);
		return next(from, ToReportActivity.class);
	}

	@Test
	public void userDetailAndHisTopics() throws Exception {
		// Each user posts one real topic, so the list of other's topics must filter down to one of
		// the two.
		topic(other, Config.RELEASE_DYNAMIC, "李四的动态");
		topic(me, Config.RELEASE_DYNAMIC, "张三的动态");
		UserDetailActivity detail = user(other.getString("userId"));
		assertEquals("李四", text(detail, R.id.activity_user_detail_name));
		// Company and position appear in one field joined by three spaces.
		assertEquals("北斗   工程师", text(detail, R.id.activity_user_detail_company_position));
		// The send button shows on someone else's profile; on my own it is hidden, as the next
		// test checks.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.activity_user_detail_send_btn).getVisibility());
		detail.findViewById(R.id.activity_user_detail_look_his_dynamic).performClick();
		HisDynamicListActivity his = next(detail, HisDynamicListActivity.class);
		assertEquals("李四", text(his, R.id.title_common_title));
		topics(his, 1);
		// a profile that cannot be fetched ends its loading
		TestEnv.serverGone();
		user(other.getString("userId"));
		assertEquals("请求失败，请检查网络", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void myProfileAndMyAnonymousTopics() throws Exception {
		topic(other, Config.ANONYMOUS_RELEASE_DYNAMIC, "别人的匿名");
		topic(me, Config.ANONYMOUS_RELEASE_DYNAMIC, "我的匿名");
		UserDetailActivity mine = user(me.getString("userId"));
		// On my own profile the topic link reads as my real-name topics, and both the send button
		// and the report menu are hidden.
		assertEquals("我的实名动态", text(mine, R.id.activity_user_detail_look_his_dynamic));
		assertEquals(View.GONE, mine.findViewById(R.id.activity_user_detail_send_btn).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.title_common_both_menu).getVisibility());

		// The list screen takes authorId for whose topics to fetch and name as its title; of the
		// two anonymous topics, only mine must show.
		Intent intent = new Intent().putExtra("authorId", me.getString("userId")).putExtra("name", "我发布的匿名动态");
		MyAnonymousDynamicListActivity list = Robolectric.buildActivity(MyAnonymousDynamicListActivity.class, intent)
				.setup().get();
		assertEquals("我发布的匿名动态", text(list, R.id.title_common_title));
		topics(list, 1);

		// an unknown user is answered with its code's message
		user("999");
		assertEquals("该用户不存在", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void reportTopicAndUser() throws Exception {
		String id = topic(other, Config.RELEASE_DYNAMIC, "可疑广告");
		Intent open = new Intent().putExtra("id", id).putExtra("userId", other.getString("userId"));
		RealDynamicDetailActivity detail = Robolectric.buildActivity(RealDynamicDetailActivity.class, open).setup().get();
		TestEnv.waitFor(() -> detail.findViewById(R.id.activity_real_dynamic_detail_loading).getVisibility() == View.GONE);
		// The report reaches the form from the detail screen's title menu and carries the topic's
		// id.
		ToReportActivity report = report(detail);
		// a report needs a label or a reason
		report.findViewById(R.id.title_release_dynamic_release).performClick();
		assertEquals("举报类型或内容不能为空", ShadowToast.getTextOfLatestToast());
		ListView labels = report.findViewById(R.id.activity_to_report_list);
		// The labels tapped at positions 0 and 1 go out joined by a comma in the type field, which
		// the log check below looks for.
		labels.performItemClick(null, 0, 0);
		labels.performItemClick(null, 1, 1);
		report.findViewById(R.id.title_release_dynamic_release).performClick();
		TestEnv.waitFor(report::isFinishing);
		assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
		// Each report the server accepts adds one to its count.
		assertEquals(1, server.reportCount());
		assertTrue(sent("topicId=" + id, "type=广告,色情"));

		UserDetailActivity user = user(other.getString("userId"));
		// The same flow from a profile reports the user: the request names byReportUserId and
		// carries the typed content with no label.
		report = report(user);
		((EditText) report.findViewById(R.id.activity_to_report_edit)).setText("冒充他人");
		report.findViewById(R.id.title_release_dynamic_release).performClick();
		TestEnv.waitFor(report::isFinishing);
		assertEquals(2, server.reportCount());
		assertTrue(sent("byReportUserId=" + other.getString("userId"), "content=冒充他人"));
	}

	/** whether the report screen logged a request with these fields */
	private boolean sent(String... fields) {
		// True only when one single log line under the ToReportActivity tag contains every given
		// field; fields spread over different lines do not match.
		return ShadowLog.getLogsForTag("ToReportActivity").stream()
				.anyMatch(log -> java.util.Arrays.stream(fields).allMatch(log.msg::contains));
	}
}
