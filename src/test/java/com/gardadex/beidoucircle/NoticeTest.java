/*
 * Covers the notice lists, announcements, push handling, chat and the web views under Robolectric,
 * each test starting from the server in setUp. The unread counts live in the static fields
 * AppApplication.smdtAmount for real topics and nmbgAmount for anonymous ones; tests set them
 * before opening a list, and the lists and the push receiver change them. The static helpers open
 * a screen with one string extra, read rows through the adapter stripped of its headers, and
 * report a started screen as its class name followed by its id extra. The web tests fire the
 * WebView's clients through ShadowWebView themselves, since no page really loads.
 */
package com.gardadex.beidoucircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.gardadex.beidoucircle.activity.AnonymousDynamicDetailActivity;
import com.gardadex.beidoucircle.activity.AnonymousRealNoticeListActivity;
import com.gardadex.beidoucircle.activity.ChatActivity;
import com.gardadex.beidoucircle.activity.FeedBackActivity;
import com.gardadex.beidoucircle.activity.MainActivity;
import com.gardadex.beidoucircle.activity.OutWebViewActivity;
import com.gardadex.beidoucircle.activity.RealDynamicDetailActivity;
import com.gardadex.beidoucircle.activity.RealNoticeListActivity;
import com.gardadex.beidoucircle.activity.SystemAnnouncementActivity;
import com.gardadex.beidoucircle.utils.Config;
import com.gardadex.beidoucircle.widget.WebViewWithProgress;

import java.lang.reflect.Field;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * Notices of likes and replies on my topics (fetched, cached, cleared, opened), system announcements,
 * push notifications received and opened, chat and feedback, the news tab and the web page viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

	@Before
	public void setUp() throws Exception {
		// Only the server is set up here; tests that need a user log in themselves, and the
		// feedback form and page viewer tests run with no login.
		TestEnv.server();
	}

	static <T extends Activity> T open(Class<T> screen, String key, String value) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		// One string extra is all these screens need: type for the notice lists, userId for chat,
		// url for the page viewer.
		intent.putExtra(key, value);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The list's own adapter, without the header and footer rows. */
	static ListAdapter rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// Unwrapping the HeaderViewListAdapter makes index 0 the first data row, while ListView
		// item positions still count the header; that is why clicks use position 1 for row 0.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	static TextView cell(ListView list, int row, int id) {
		// The adapter builds a new row view on each call, so the cell reflects the data at the
		// time of the check.
		return (TextView) rows(list).getView(row, null, list).findViewById(id);
	}

	static int visibility(Activity screen, int id) {
		return screen.findViewById(id).getVisibility();
	}

	static String startedScreen(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		// Gives null when nothing started, else for example the detail class name followed by a
		// space and 5; getNextStartedActivity also takes the intent off the queue.
		return next == null ? null : next.getComponent().getClassName() + " " + next.getStringExtra("id");
	}

	@Test
	public void realNoticesFetchedCachedClearedAndOpened() throws Exception {
		JSONObject me = TestEnv.loginAsNew("张三");
		JSONObject other = TestEnv.register("李四");
		String topic = TestEnv.post(Config.RELEASE_DYNAMIC, TestEnv.as(me, "content", "我的话题", "imgs", "")).getString("id");
		// One like and one reply by other on my topic make two notices, and smdtAmount 2 is the
		// count the list is expected to zero.
		TestEnv.post(Config.LIKE_TOPICT, TestEnv.as(other, "topicId", topic, "flag", "1"));
		TestEnv.post(Config.SEND_REPLY, TestEnv.as(other, "topicId", topic, "content", "写得好"));
		AppApplication.smdtAmount = 2;

		// the banner's list (type 1): the new notices, newest first; the count is reset
		RealNoticeListActivity fresh = open(RealNoticeListActivity.class, "type", "1");
		ListView list = fresh.findViewById(R.id.activity_real_notice_list_listview);
		TestEnv.waitFor(() -> rows(list).getCount() == 2);
		assertEquals("李四", cell(list, 0, R.id.activity_real_notice_list_item_name).getText().toString());
		assertEquals("写得好", cell(list, 0, R.id.activity_real_notice_list_item_content).getText().toString());
		assertNull(cell(list, 0, R.id.activity_real_notice_list_item_content).getCompoundDrawables()[0]);
		assertNotNull(cell(list, 1, R.id.activity_real_notice_list_item_content).getCompoundDrawables()[0]);
		assertEquals("我的话题", cell(list, 1, R.id.activity_real_notice_list_item_content_text).getText().toString());
		assertEquals(0, AppApplication.smdtAmount);
		assertEquals(View.VISIBLE, visibility(fresh, R.id.activity_real_notice_look_all));

		// fetched notices are read: the next fetch has none, "look all" shows the kept ones
		AppApplication.smdtAmount = 1;
		// The count is set to 1 again so that its return to 0 marks the end of this second fetch,
		// which brings no rows as both notices were already fetched.
		RealNoticeListActivity again = open(RealNoticeListActivity.class, "type", "1");
		ListView againList = again.findViewById(R.id.activity_real_notice_list_listview);
		TestEnv.waitFor(() -> AppApplication.smdtAmount == 0);
		assertEquals(0, rows(againList).getCount());
		// Look all shows the two kept notices at once, then hides itself and shows the already
		// shown marker.
		again.findViewById(R.id.activity_real_notice_look_all).performClick();
		assertEquals(2, rows(againList).getCount());
		assertEquals(View.GONE, visibility(again, R.id.activity_real_notice_look_all));
		assertEquals(View.VISIBLE, visibility(again, R.id.activity_real_notice_has_show));

		// "my notices" (type 2) shows the cache; a row opens its topic, or says it is gone
		RealNoticeListActivity cached = open(RealNoticeListActivity.class, "type", "2");
		ListView cachedList = cached.findViewById(R.id.activity_real_notice_list_listview);
		assertEquals(2, rows(cachedList).getCount());
		assertEquals(View.GONE, visibility(cached, R.id.activity_real_notice_look_all));
		assertEquals(View.VISIBLE, visibility(cached, R.id.activity_real_notice_has_show));
		// Position 1 is row 0 past the header; the detail starts only after the screen's own check
		// of the topic, hence the wait, and carries the topic id.
		cachedList.performItemClick(null, 1, 0);
		TestEnv.waitFor(() -> shadowOf(cached).peekNextStartedActivity() != null);
		assertEquals(RealDynamicDetailActivity.class.getName() + " " + topic, startedScreen(cached));
		TestEnv.post(Config.DELETE_TOPIC, TestEnv.as(me, "topicId", topic));
		// With the topic deleted, position 2 (the like notice) answers with the topic gone toast
		// and starts no screen.
		cachedList.performItemClick(null, 2, 0);
		TestEnv.waitForToast("该话题不存在！");
		assertNull(shadowOf(cached).getNextStartedActivity());

		// clearing empties the list and the cache
		cached.findViewById(R.id.title_release_dynamic_release).performClick();
		assertEquals(0, rows(cachedList).getCount());
		assertEquals(View.VISIBLE, visibility(cached, R.id.activity_real_notice_no_has));
		RealNoticeListActivity cleared = open(RealNoticeListActivity.class, "type", "2");
		assertEquals(0, rows((ListView) cleared.findViewById(R.id.activity_real_notice_list_listview)).getCount());
		assertEquals(View.VISIBLE, visibility(cleared, R.id.activity_real_notice_no_has));
		assertEquals(View.GONE, visibility(cleared, R.id.activity_real_notice_has_show));
		// clearing the banner's list leaves nothing for "look all" to bring back
		fresh.findViewById(R.id.title_release_dynamic_release).performClick();
		// Clearing the first list as well hides its look all button, and a forced click on it
		// brings back no rows.
		assertEquals(View.GONE, visibility(fresh, R.id.activity_real_notice_look_all));
		fresh.findViewById(R.id.activity_real_notice_look_all).performClick();
		assertEquals(0, rows(list).getCount());
	}

	@Test
	public void anonymousNoticesShowNicknamesKeepTheirOwnCacheAndOpenTheAnonymousTopic() throws Exception {
		JSONObject me = TestEnv.loginAsNew("张三");
		JSONObject other = TestEnv.register("李四");
		// The anonymous reply must show under other's nickname as USER_INFO reports it.
		String nikename = TestEnv.post(Config.USER_INFO, TestEnv.as(me, "infoUserId", other.getString("userId")))
				.getJSONObject("user").getString("nikename");
		String topic = TestEnv.post(Config.ANONYMOUS_RELEASE_DYNAMIC, TestEnv.as(me, "content", "匿名话题", "imgs", ""))
				.getString("id");
		TestEnv.post(Config.ANONYMOUS_SEND_REPLY, TestEnv.as(other, "topicId", topic, "content", "匿名回复"));
		AppApplication.nmbgAmount = 1;

		AnonymousRealNoticeListActivity fresh = open(AnonymousRealNoticeListActivity.class, "type", "1");
		ListView list = fresh.findViewById(R.id.activity_real_notice_list_listview);
		TestEnv.waitFor(() -> rows(list).getCount() == 1);
		assertEquals(nikename, cell(list, 0, R.id.activity_real_notice_list_item_name).getText().toString());
		assertEquals("匿名回复", cell(list, 0, R.id.activity_real_notice_list_item_content).getText().toString());
		// Opening the anonymous type 1 list zeroes nmbgAmount.
		assertEquals(0, AppApplication.nmbgAmount);

		AnonymousRealNoticeListActivity cached = open(AnonymousRealNoticeListActivity.class, "type", "2");
		ListView cachedList = cached.findViewById(R.id.activity_real_notice_list_listview);
		assertEquals(1, rows(cachedList).getCount());
		// The real notice list's cache stays empty, as the anonymous notices go to their own
		// cache.
		RealNoticeListActivity realCache = open(RealNoticeListActivity.class, "type", "2");
		assertEquals(View.VISIBLE, visibility(realCache, R.id.activity_real_notice_no_has));

		// Position 1 is again the first row past the header; the anonymous notice opens the
		// anonymous detail with the topic id.
		cachedList.performItemClick(null, 1, 0);
		TestEnv.waitFor(() -> shadowOf(cached).peekNextStartedActivity() != null);
		assertEquals(AnonymousDynamicDetailActivity.class.getName() + " " + topic, startedScreen(cached));
	}
	@Test
	public void announcementsComeInPagesAndOneWithAPageOpensTheViewer() throws Exception {
		TestEnv.loginAsNew("张三");
		ActivityController<SystemAnnouncementActivity> controller = Robolectric.buildActivity(SystemAnnouncementActivity.class);
		// the seed holds three announcements: pages of two make a second page
		Field pageSize = SystemAnnouncementActivity.class.getDeclaredField("pageSize");
		pageSize.setAccessible(true);
		pageSize.setInt(controller.get(), 2);
		SystemAnnouncementActivity screen = controller.setup().get();
		ListView list = screen.findViewById(R.id.activity_system_announcement_list);
		// the first page shows, then the second is loaded at its end (three rows come only from two pages)
		TestEnv.waitFor(() -> rows(list).getCount() == 3);
		assertEquals("社区公约", cell(list, 0, R.id.activity_sys_announcement_title).getText().toString());
		assertEquals("欢迎加入北斗圈", cell(list, 2, R.id.activity_sys_announcement_title).getText().toString());
		assertEquals("2015-07-01 08:00", cell(list, 0, R.id.activity_sys_announcement_realse_time).getText().toString());
		// Once all three are in, the footer's load more view is hidden.
		assertEquals(View.GONE, screen.findViewById(R.id.widget_pull2refresh_foot_content).getVisibility());
		// Row 2 has no page, so its look detail view is hidden; row 0 has one, and tapping it
		// starts OutWebViewActivity with that page's url.
		assertEquals(View.GONE, cell(list, 2, R.id.activity_sys_announcement_look_detail).getVisibility());

		TextView lookDetail = cell(list, 0, R.id.activity_sys_announcement_look_detail);
		assertEquals(View.VISIBLE, lookDetail.getVisibility());
		lookDetail.performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(OutWebViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(Config.HOST_PORT + "files/announcement_3.html", next.getStringExtra("url"));
	}

	@Test
	public void announcementsOfflineRetryOnceTheNetworkIsBack() throws Exception {
		TestEnv.loginAsNew("张三");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// The saved NetworkInfo is put back later; with no active network the screen shows its no
		// network view in place of the list.
		shadowOf(cm).setActiveNetworkInfo(null);
		SystemAnnouncementActivity screen = Robolectric.buildActivity(SystemAnnouncementActivity.class).setup().get();
		View noNet = screen.findViewById(R.id.activity_system_announcement_no_net);
		assertEquals(View.VISIBLE, noNet.getVisibility());
		shadowOf(cm).setActiveNetworkInfo(network);
		// Tapping the no network view after the network returns loads the list and hides that view
		// again.
		noNet.performClick();
		ListView list = screen.findViewById(R.id.activity_system_announcement_list);
		TestEnv.waitFor(() -> rows(list).getCount() == 3);
		assertEquals(View.GONE, noNet.getVisibility());
		// a list that fails to load ends its loading
		TestEnv.serverGone();
		SystemAnnouncementActivity failed = Robolectric.buildActivity(SystemAnnouncementActivity.class).setup().get();
		TestEnv.waitForToast("请求失败，请检查网络");
		assertEquals(View.GONE, visibility(failed, R.id.activity_system_announcement_loading));
	}

	static Intent push(String action, String extra) {
		Intent intent = new Intent(action);
		// Limiting the broadcast to the app's package sends it only to the app's own receivers;
		// the JSON payload goes in JPush's extra field.
		intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		intent.putExtra(JPushInterface.EXTRA_EXTRA, extra);
		intent.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7);
		return intent;
	}

	static String pushOpens(String extra) {
		Application app = RuntimeEnvironment.getApplication();
		// Draining the main looper lets the receiver handle the opened notification before the
		// started screen is read; the result is the class name and id extra, or null.
		app.sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_OPENED, extra));
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(app).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName() + " " + next.getStringExtra("id");
	}

	@Test
	public void pushReceivedShowsTheCountsOnTheFeedsAndOpenedOpensItsScreen() throws Exception {
		TestEnv.loginAsNew("张三");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pages = main.findViewById(R.id.fragment_index_viewpage);
		Application app = RuntimeEnvironment.getApplication();

		// A type 1 push carries both counts: they are stored in the static fields and shown on
		// both feed pages, 3 on page 0 and 2 on page 1.
		app.sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_RECEIVED,
				"{\"pushType\":\"1\",\"nmbgAmount\":\"2\",\"smdtAmount\":\"3\",\"column\":\"0\"}"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, AppApplication.smdtAmount);
		assertEquals(2, AppApplication.nmbgAmount);
		for (int page = 0; page < 2; page++) {
			View feed = pages.getChildAt(page);
			assertEquals(View.VISIBLE, feed.findViewById(R.id.fragment_real_dynamic_has_new_dynamic_relativelayout).getVisibility());
			assertEquals(page == 0 ? "3" : "2",
					((TextView) feed.findViewById(R.id.fragment_real_dynamic_has_new_dynamic_number)).getText().toString());
		}

		// another push type is an announcement: no counts
		app.sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"pushType\":\"2\"}"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, AppApplication.smdtAmount);

		// Opening a type 1 push picks the detail by column, 0 real and 1 anonymous, with topicId
		// as id; type 2 opens the announcements with no id, and a type 1 push without topicId
		// starts nothing.
		assertEquals(RealDynamicDetailActivity.class.getName() + " 5",
				pushOpens("{\"pushType\":\"1\",\"topicId\":\"5\",\"column\":\"0\"}"));
		assertEquals(AnonymousDynamicDetailActivity.class.getName() + " 6",
				pushOpens("{\"pushType\":\"1\",\"topicId\":\"6\",\"column\":\"1\"}"));
		assertEquals(SystemAnnouncementActivity.class.getName() + " null", pushOpens("{\"pushType\":\"2\"}"));
		assertNull(pushOpens("{\"pushType\":\"1\",\"column\":\"0\"}")); // no topic: nothing opens
	}
	static ChatActivity chat(String userId, String text) {
		// Sends text when it is given; with null the screen is only opened, which the tests use to
		// see what an earlier screen left behind.
		ChatActivity chat = open(ChatActivity.class, "userId", userId);
		if (text != null) {
			((EditText) chat.findViewById(R.id.activity_chat_edit)).setText(text);
			chat.findViewById(R.id.activity_chat_send).performClick();
		}
		return chat;
	}

	static String chatRows(ChatActivity chat) {
		ListView list = chat.findViewById(R.id.activity_chat_list);
		// Each row becomes me: plus its text when the mine view shows and other when it does not,
		// each ended by a semicolon; one sent message gives me:你好;.
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < rows(list).getCount(); i++) {
			View row = rows(list).getView(i, null, list);
			TextView mine = row.findViewById(R.id.activity_chat_item_mine);
			shown.append(mine.getVisibility() == View.VISIBLE ? "me:" + mine.getText() : "other").append(';');
		}
		return shown.toString();
	}

	@Test
	public void chatAndFeedbackMessagesShowAndSurviveReopening() throws Exception {
		JSONObject me = TestEnv.loginAsNew("张三");
		// signed in to chat as LoginActivity does
		EMChatManager.getInstance().login(me.getString("userId"), me.getString("easemobPasswd"), new EMCallBack() {
			public void onSuccess() {
			}

			public void onError(int code, String message) {
			}

			public void onProgress(int progress, String status) {
			}
		});
		String otherId = TestEnv.register("李四").getString("userId");

		ChatActivity withOther = chat(otherId, "你好");
		TextView title = withOther.findViewById(R.id.title_common_title);
		// The title turns to other's registered name once the profile is fetched, and the one row
		// is my sent message.
		TestEnv.waitFor(() -> "李四".equals(title.getText().toString()) && chatRows(withOther).equals("me:你好;"));
		// kept on the device: still there after the app starts again
		AppApplication.hxSDKHelper.onInit(RuntimeEnvironment.getApplication());
		assertEquals("me:你好;", chatRows(chat(otherId, null)));

		// userId 0 opens the feedback conversation, titled as feedback, and its messages are kept
		// the same way.
		ChatActivity feedback = chat("0", "意见一条");
		assertEquals("意见反馈", ((TextView) feedback.findViewById(R.id.title_common_title)).getText().toString());
		TestEnv.waitFor(() -> chatRows(feedback).equals("me:意见一条;"));
		assertEquals("me:意见一条;", chatRows(chat("0", null)));

		// A message of one space counts as empty: the toast shows and the kept conversation stays
		// at one message.
		chat("0", " ");
		TestEnv.waitForToast("请输入内容");
		assertEquals("me:意见一条;", chatRows(chat("0", null)));
	}

	@Test
	public void feedbackFormPromptsForEmptyContent() {
		// Release on an empty form only shows the prompt toast; this test needs no login.
		FeedBackActivity form = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		form.findViewById(R.id.title_release_dynamic_release).performClick();
		assertEquals("请输入您要提交的反馈意见", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newsTabTakesThePageTitleAndGoesBackInItsWebView() throws Exception {
		TestEnv.loginAsNew("张三");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.activity_main_tab_information).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TextView title = main.findViewById(R.id.fragment_information_textview_title);
		View back = main.findViewById(R.id.fragment_information_back_imBtn);
		WebView web = ((WebViewWithProgress) main.findViewById(R.id.fragment_information_webview)).getWebView();
		ShadowWebView shadow = shadowOf(web);
		// The tab has loaded its home url on first showing; the links below are built on it.
		String home = shadow.getLastLoadedUrl();
		assertNotNull(home);

		// ShadowWebView keeps no real history or titles, so the test pushes history entries and
		// fires onReceivedTitle itself to act as page loads.
		shadow.pushEntryToHistory(home);
		shadow.getWebChromeClient().onReceivedTitle(web, "新闻首页");
		assertEquals("新闻首页", title.getText().toString());
		// At the first page the tab's back button is hidden.
		assertEquals(View.GONE, back.getVisibility());

		// a link opens in the tab (the last one's page has the same title); back (the key, then the
		// button, then the key) returns to the first page, whose title comes again as it reloads
		String[] titles = { "新闻详情", "新闻详情", "新闻首页" };
		// Each round opens home/news/round inside the tab, which shows the back button, then goes
		// back once, by key in rounds 0 and 2 and by button in round 1; goBack has then run round
		// + 1 times and the home title returns before the page's own title is fired again.
		for (int round = 0; round < 3; round++) {
			assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, home + "/news/" + round));
			assertEquals(home + "/news/" + round, shadow.getLastLoadedUrl());
			assertEquals(View.VISIBLE, back.getVisibility());
			shadow.pushEntryToHistory(home + "/news/" + round);
			shadow.getWebChromeClient().onReceivedTitle(web, titles[round]);
			assertEquals(titles[round], title.getText().toString());
			if (round == 1) {
				back.performClick();
			} else {
				// onKeyDown returning true means the tab took the back key for its web history, so
				// MainActivity stays open.
				assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
			}
			assertEquals(round + 1, shadow.getGoBackInvocations());
			assertEquals("新闻首页", title.getText().toString());
			assertEquals(View.GONE, back.getVisibility());
			shadow.getWebChromeClient().onReceivedTitle(web, "新闻首页");
		}
		assertFalse(main.isFinishing());
	}

	@Test
	public void webPageViewerShowsThePageAndItsTitleAndBackLeavesAtTheFirstPage() {
		String url = Config.HOST_PORT + "files/announcement_3.html";
		OutWebViewActivity viewer = open(OutWebViewActivity.class, "url", url);
		WebView web = ((WebViewWithProgress) viewer.findViewById(R.id.activity_out_web_webView)).getWebView();
		ShadowWebView shadow = shadowOf(web);
		// The viewer loads the url from its extra, and the page title fired next becomes the
		// screen's title.
		assertEquals(url, shadow.getLastLoadedUrl());
		shadow.getWebChromeClient().onReceivedTitle(web, "社区公约");
		assertEquals("社区公约", ((TextView) viewer.findViewById(R.id.title_common_title)).getText().toString());

		// A link stays in the viewer; with history, back goes back in the page and keeps the
		// screen, and without it back finishes the activity.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, url + "#rules"));
		assertEquals(url + "#rules", shadow.getLastLoadedUrl());
		shadow.setCanGoBack(true);
		viewer.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadow.getGoBackInvocations());
		assertFalse(viewer.isFinishing());
		shadow.setCanGoBack(false);
		viewer.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(viewer.isFinishing());
	}
}
