/*
 * Drives MainActivity's first tab under Robolectric against a local HTTP server that TestEnv
 * starts afresh for each test, with one user publishing and a second one logged in on the app.
 * Topics are created by posting straight to the server; the app's answers arrive on other threads
 * and are handled only while the main looper runs, so every check goes through TestEnv.waitFor or
 * settle. open must run first: it sets main, which feed, list, started and send all read.
 * Server-side results are checked with further direct posts made as the logged-in user.
 */
package com.gardadex.beidoucircle.feeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gardadex.beidoucircle.R;
import com.gardadex.beidoucircle.TestEnv;
import com.gardadex.beidoucircle.activity.LookAllActivity;
import com.gardadex.beidoucircle.activity.MainActivity;
import com.gardadex.beidoucircle.activity.OutWebViewActivity;
import com.gardadex.beidoucircle.activity.RealDynamicDetailActivity;
import com.gardadex.beidoucircle.activity.RealNoticeListActivity;
import com.gardadex.beidoucircle.fragment.FragmentAnonymousDynamicList;
import com.gardadex.beidoucircle.fragment.FragmentIndex;
import com.gardadex.beidoucircle.fragment.FragmentRealDynamicList;
import com.gardadex.beidoucircle.utils.Config;
import com.gardadex.beidoucircle.utils.Tools;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The real-name and anonymous feeds of the first tab, as MainActivity shows them. */
@RunWith(RobolectricTestRunner.class)
public class FeedsTest {
	/**
	 * Keys for feed(): the type of the child fragment of FragmentIndex to look up; open also
	 * compares against ANON to decide whether to switch to the anonymous tab.
	 */
	private static final Class<?> REAL = FragmentRealDynamicList.class;
	private static final Class<?> ANON = FragmentAnonymousDynamicList.class;
	/**
	 * Register answer of a user who is never logged in on the app, so topics he publishes are not
	 * the app user's own.
	 */
	private JSONObject other;
	private JSONObject me;
	/**
	 * Set by open or rebuilt directly in the offline tests; a test that skips both gets a
	 * NullPointerException from every helper that reads it.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		// Replaces Config.HOST_PORT, so the app and the direct posts below both reach this test's
		// server.
		TestEnv.server();
		other = TestEnv.register("张三");
		me = TestEnv.loginAsNew("李四");
	}

	/**
	 * Posts as the given user with no images and returns the id from the server's answer; name is
	 * the Config endpoint, so one helper publishes to either feed.
	 */
	private long publish(JSONObject user, String name, String content) throws Exception {
		return TestEnv.post(name, TestEnv.as(user, "content", content, "imgs", "")).getLong("id");
	}

	/**
	 * Reads the first page of up to ten items as the logged-in user, so per-user fields such as
	 * praiseFlag reflect that user's view.
	 */
	private JSONObject serverItem(String name, int i) throws Exception {
		return TestEnv.post(name, TestEnv.as(me, "pageSize", "10")).getJSONArray("list").getJSONObject(i);
	}

	/** Opens the main screen (first tab) and waits for that feed to show its items. */
	private ListView open(Class<?> feed, int items) {
		// setup() takes the activity through create, start and resume, so the fragments' views
		// exist when they are looked up below.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		if (feed == ANON) {
			main.findViewById(R.id.fragme_title_anonymous_dynamic).performClick();
		}
		ListView list = list(feed);
		View real = feed(REAL).findViewById(R.id.fragment_real_dynamic_loading);
		View anon = feed(ANON).findViewById(R.id.fragment_real_dynamic_loading);
		// Waits for the loading views of both feeds, not only the chosen one, so no first load is
		// still pending when the test starts acting.
		TestEnv.waitFor(() -> real.getVisibility() == View.GONE && anon.getVisibility() == View.GONE
				&& items(list) == items);
		return list;
	}

	private View feed(Class<?> type) {
		// Relies on FragmentIndex being the first fragment of the activity's manager; the cast
		// fails otherwise.
		FragmentIndex index = (FragmentIndex) main.getSupportFragmentManager().getFragments().get(0);
		for (Fragment f : index.getChildFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f.getView();
			}
		}
		throw new AssertionError("no " + type);
	}

	private ListView list(Class<?> type) {
		return (ListView) feed(type).findViewById(R.id.fragment_real_dynamic_listView);
	}

	private static int items(ListView list) {
		// The list has a header and a footer, so its own count is two more than the items; for
		// example, 10 items give getCount() 12, while this returns 10.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private static void settle() {
		// Advances the paused main looper's clock by 50 ms and runs what falls due, which lets
		// layout passes and short posted tasks finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** The shown row of item i (after the header row). */
	private static View row(ListView list, int i) {
		// Position 0 is the header, so item i sits at position i + 1; getChildAt needs that
		// position minus the first visible one because only shown rows have views.
		list.setSelection(i + 1);
		settle();
		return list.getChildAt(i + 1 - list.getFirstVisiblePosition());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void click(View row, int id) {
		// performClick returns false when no listener is set, so a button that lost its listener
		// fails here rather than later in a wait.
		assertTrue(row.findViewById(id).performClick());
		settle();
	}

	private static DialogFragment dialog(FragmentActivity activity, String tag) {
		// Dialogs are often shown only after a network answer, so the tag is polled; the extra
		// settle lets the fragment create its view before getView is used.
		TestEnv.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
		settle();
		return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** Clicks a button of the AlertIsoDialog on top. */
	private static void confirm(String msg) {
		Dialog alert = ShadowDialog.getLatestDialog();
		// Checks the message before pressing the positive button, so an unexpected dialog fails
		// instead of being confirmed.
		assertEquals(msg, ((TextView) alert.findViewById(R.id.widget_alert_iso_dialog_msg)).getText().toString());
		alert.findViewById(R.id.widget_alert_iso_dialog_positive).performClick();
	}

	private Intent started(Class<?> type) {
		// getNextStartedActivity removes the intent it returns, so consecutive calls see started
		// activities in order; with none left it returns null.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return next;
	}

	private static void pull(ListView list) {
		// Scrolls to the top first so the pull-to-refresh header is in place, then drags at x 50
		// from y 10 to 800: one down, sixteen moves in steps of 50, and an up at t + 900.
		list.setSelection(0);
		settle();
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 50; y <= 800; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 50, 800, 0));
	}

	/**
	 * The folded text of a real-feed row, the view the content checks read.
	 */
	private static final int CONTENT = R.id.fragment_index_list_item_part_content;

	@Test
	public void realFeedPagesToTheTotalAndRefreshes() throws Exception {
		// Twelve topics against a first page of ten: the list starts with 10 items, newest first,
		// so row 0 holds 话题12.
		for (int i = 1; i <= 12; i++) {
			publish(other, Config.RELEASE_DYNAMIC, "话题" + i);
		}
		ListView list = open(REAL, 10);
		assertEquals("话题12", text(row(list, 0), CONTENT));
		// reaching the end loads the next page, which ends at the total
		list.setSelection(list.getCount() - 2);
		TestEnv.waitFor(() -> items(list) == 12);
		assertEquals("话题1", text(row(list, 11), CONTENT));
		// Once the loaded count equals the server's total, the load-more footer is hidden.
		assertEquals(View.GONE, list.findViewById(R.id.widget_pull2refresh_foot_content).getVisibility());
		// pull down: the newest page again
		publish(other, Config.RELEASE_DYNAMIC, "话题13");
		pull(list);
		// A refresh replaces the list with the first page alone, so 12 shown items drop back to
		// 10.
		TestEnv.waitFor(() -> items(list) == 10);
		assertEquals("话题13", text(row(list, 0), CONTENT));
		// and load-more now stops at the new total
		list.setSelection(list.getCount() - 2);
		TestEnv.waitFor(() -> items(list) == 13);
		// Runs the looper once more after reaching 13 so that any further page request would have
		// shown up before the count is checked again.
		settle();
		assertEquals(13, items(list));
		assertEquals(View.GONE, list.findViewById(R.id.widget_pull2refresh_foot_content).getVisibility());
		// the refresh broadcast sent after publishing
		publish(other, Config.RELEASE_DYNAMIC, "话题14");
		// The feed reloads on this broadcast action.
		main.sendBroadcast(new Intent("DELETE_REALSE_RECEIVER"));
		TestEnv.waitFor(() -> "话题14".equals(text(row(list, 0), CONTENT)));
		list.setSelection(list.getCount() - 2);
		TestEnv.waitFor(() -> items(list) == 14);
	}

	@Test
	public void likeThenUnlike() throws Exception {
		publish(other, Config.RELEASE_DYNAMIC, "点赞");
		ListView list = open(REAL, 1);
		click(row(list, 0), R.id.fragment_index_list_item_like_btn);
		// The like button shows the count when it is above zero and 赞 when it is zero, as the
		// unlike check below expects.
		TestEnv.waitFor(() -> "1".equals(text(row(list, 0), R.id.fragment_index_list_item_like_btn)));
		assertEquals("李四", text(row(list, 0), R.id.fragment_index_list_item_reply_like));
		assertEquals(1, serverItem(Config.REAL_DYNAMIC_LIST, 0).getInt("praiseFlag"));

		click(row(list, 0), R.id.fragment_index_list_item_like_btn);
		TestEnv.waitFor(() -> "赞".equals(text(row(list, 0), R.id.fragment_index_list_item_like_btn)));
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.fragment_index_list_item_reply_like).getVisibility());
		assertEquals(0, serverItem(Config.REAL_DYNAMIC_LIST, 0).getInt("praiseFlag"));
		assertEquals(0, serverItem(Config.REAL_DYNAMIC_LIST, 0).getInt("praiseAmount"));
	}

	private static ViewGroup replies(View row) {
		return (ViewGroup) ((ViewGroup) row.findViewById(R.id.fragment_index_list_item_comment_content_layout))
				.getChildAt(0);
	}

	private void send(String tag, String text) {
		DialogFragment send = dialog(main, tag);
		((EditText) send.getView().findViewById(R.id.dialogfragment_send_comment_edit)).setText(text);
		send.getView().findViewById(R.id.dialogfragment_send_comment_send).performClick();
	}

	@Test
	public void commentReplyAndDeleteOwnReply() throws Exception {
		long topic = publish(other, Config.RELEASE_DYNAMIC, "求评论");
		// The other user's reply is already there, so the app's own comment makes the count 2.
		TestEnv.post(Config.SEND_REPLY, TestEnv.as(other, "topicId", Long.toString(topic), "content", "沙发"));
		ListView list = open(REAL, 1);
		click(row(list, 0), R.id.fragment_index_list_item_comment_btn);
		// The comment button opens the dialog tagged "Reply"; send fills its text box and presses
		// send.
		send("Reply", "我的评论");
		TestEnv.waitFor(() -> "2".equals(text(row(list, 0), R.id.fragment_index_list_item_comment_btn)));
		assertEquals("李四 : 我的评论", ((TextView) replies(row(list, 0)).getChildAt(1)).getText().toString());

		// a tap on someone else's reply answers him
		replies(row(list, 0)).getChildAt(0).performClick();
		DialogFragment reply = dialog(main, "ReplyOther");
		assertEquals("回复张三", ((EditText) reply.getView().findViewById(R.id.dialogfragment_send_comment_edit))
				.getHint().toString());
		send("ReplyOther", "你好");
		TestEnv.waitFor(() -> replies(row(list, 0)).getChildCount() == 3);
		assertEquals("李四回复张三 : 你好", ((TextView) replies(row(list, 0)).getChildAt(2)).getText().toString());

		// a tap on one's own reply offers to delete it
		replies(row(list, 0)).getChildAt(1).performClick();
		settle();
		confirm("是否删除您发布的此条评论？");
		TestEnv.waitFor(() -> replies(row(list, 0)).getChildCount() == 2);
		assertEquals("李四回复张三 : 你好", ((TextView) replies(row(list, 0)).getChildAt(1)).getText().toString());
		assertEquals("2", text(row(list, 0), R.id.fragment_index_list_item_comment_btn));
		// The server's total for the topic agrees with the count the row shows after the delete.
		assertEquals(2, TestEnv.post(Config.REAL_DYNAMIC_REPLYLIST,
				TestEnv.as(me, "topicId", Long.toString(topic))).getInt("totalSize"));
	}

	@Test
	public void shareCountsUp() throws Exception {
		publish(other, Config.RELEASE_DYNAMIC, "分享我");
		ListView list = open(REAL, 1);
		click(row(list, 0), R.id.fragment_index_list_item_share_btn);
		DialogFragment share = dialog(main, "share");
		GridView grid = (GridView) share.getView().findViewById(R.id.dialog_fragment_send_share_gridview);
		// The share dialog offers four targets; position 1 picks the second.
		assertEquals(4, grid.getAdapter().getCount());
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		TestEnv.waitFor(() -> "1".equals(text(row(list, 0), R.id.fragment_index_list_item_share_btn)));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, serverItem(Config.REAL_DYNAMIC_LIST, 0).getInt("shareAmount"));
	}

	@Test
	public void deleteOwnTopicOnly() throws Exception {
		publish(me, Config.RELEASE_DYNAMIC, "我的话题");
		publish(other, Config.RELEASE_DYNAMIC, "他的话题");
		ListView list = open(REAL, 2);
		// Topics come newest first, so row 0 is the other user's, with its delete hidden, and row
		// 1 is the app user's.
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.fragment_index_list_item_delete).getVisibility());
		click(row(list, 1), R.id.fragment_index_list_item_delete);
		confirm("是否删除您发布的此条动态？");
		TestEnv.waitForToast("删除成功");
		TestEnv.waitFor(() -> items(list) == 1);
		assertEquals("他的话题", text(row(list, 0), CONTENT));
		// totalSize covers every user's topics, so 1 means only the other user's topic is left on
		// the server.
		assertEquals(1, TestEnv.post(Config.REAL_DYNAMIC_LIST, TestEnv.as(me)).getInt("totalSize"));
	}

	/** Waits, without running the main looper, until the server no longer has the topic. */
	private void waitGone(long topic) throws Exception {
		// Polls the server directly without idling the main looper, so the app's handling of
		// earlier answers stays queued meanwhile; the loop has no time limit.
		while (TestEnv.post(Config.REAL_DYNAMIC_DETAIL, TestEnv.as(me, "topicId", Long.toString(topic))).getInt("result") != 1010) {
			Thread.sleep(20);
		}
	}

	@Test
	public void twoDeletesBeforeEitherAnswerRemoveTheirOwnTopics() throws Exception {
		publish(other, Config.RELEASE_DYNAMIC, "他的话题");
		long older = publish(me, Config.RELEASE_DYNAMIC, "我的旧话题");
		long newer = publish(me, Config.RELEASE_DYNAMIC, "我的新话题");
		ListView list = open(REAL, 3);
		// Both delete buttons are fetched before any click, because row() scrolls and may rebind
		// views later; row 0 is the newer topic and row 1 the older.
		View second = row(list, 1).findViewById(R.id.fragment_index_list_item_delete);
		View first = row(list, 0).findViewById(R.id.fragment_index_list_item_delete);
		// the second delete is confirmed before the first answer is handled
		first.performClick();
		confirm("是否删除您发布的此条动态？");
		// The server has removed the newer topic, yet its answer is still unhandled, so the second
		// delete is confirmed before the first answer runs.
		waitGone(newer);
		second.performClick();
		confirm("是否删除您发布的此条动态？");
		waitGone(older);
		TestEnv.serverGone(); // the reload each delete asks for fails: the list keeps what the deletes left
		// Gives the HTTP threads time to deliver both delete answers before the main looper
		// handles them.
		Thread.sleep(200);
		TestEnv.waitFor(() -> items(list) == 1);
		assertEquals("他的话题", text(row(list, 0), CONTENT));
	}

	@Test
	public void anonymousFeedLikeShareAndDeleteOwn() throws Exception {
		publish(me, Config.ANONYMOUS_RELEASE_DYNAMIC, "我的爆料");
		long his = publish(other, Config.ANONYMOUS_RELEASE_DYNAMIC, "他的爆料");
		// A real-name topic, which the anonymous feed must leave out: the list expects exactly two
		// items.
		publish(other, Config.RELEASE_DYNAMIC, "实名的");
		ListView list = open(ANON, 2);
		View row = row(list, 0);
		// Row 0 is the other user's, newest, anonymous topic.
		assertEquals("他的爆料", text(row, R.id.fragment_index_anonymous_dynamic_list_item_full_content));
		assertEquals(View.GONE, row.findViewById(R.id.fragment_index_anonymous_dynamic_list_item_delete).getVisibility());
		click(row, R.id.fragment_index_anonymous_dynamic_list_item_like_btn);
		TestEnv.waitFor(() -> "1".equals(text(row(list, 0), R.id.fragment_index_anonymous_dynamic_list_item_like_btn)));
		assertEquals(1, serverItem(Config.ANONYMOUS_DYNAMIC_LIST, 0).getInt("praiseFlag"));

		click(row(list, 0), R.id.fragment_index_anonymous_dynamic_list_item_share_btn);
		GridView grid = (GridView) dialog(main, "share").getView().findViewById(R.id.dialog_fragment_send_share_gridview);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		TestEnv.waitFor(() -> "1".equals(text(row(list, 0), R.id.fragment_index_anonymous_dynamic_list_item_share_btn)));
		assertEquals(1, serverItem(Config.ANONYMOUS_DYNAMIC_LIST, 0).getInt("shareAmount"));
		// The shared entity's target URL ends with the shared topic's id, which the next
		// assertions check.
		SocializeEntity shared = lastShare();
		assertEquals("【北斗圈】匿名爆料，快来看看", shared.title);
		assertEquals("http://app.portal.example:8080/bdq/share/" + his, shared.targetUrl);

		// Row 1 is the app user's own anonymous topic, whose delete button is shown.
		click(row(list, 1), R.id.fragment_index_anonymous_dynamic_list_item_delete);
		confirm("是否删除您发布的此条动态？");
		TestEnv.waitForToast("删除成功");
		TestEnv.waitFor(() -> items(list) == 1);
		assertEquals(1, TestEnv.post(Config.ANONYMOUS_DYNAMIC_LIST, TestEnv.as(me)).getInt("totalSize"));
	}

	/** What the share stand-in posted last. */
	@SuppressWarnings("unchecked")
	private static SocializeEntity lastShare() throws Exception {
		Field shares = UMSocialService.class.getDeclaredField("shares");
		shares.setAccessible(true);
		// Reads the private list "shares" from the service returned for "myshare".
		List<SocializeEntity> list = (List<SocializeEntity>) shares.get(UMServiceFactory.getUMSocialService("myshare"));
		// Takes the last element; an empty list would throw IndexOutOfBoundsException.
		return list.get(list.size() - 1);
	}

	@Test
	public void emptyFeedsShowNoTopicUntilAPostArrives() throws Exception {
		// Zero items: open returns once both loading views are gone.
		open(REAL, 0);
		View real = feed(REAL).findViewById(R.id.fragment_real_dynamic_no_topic);
		View anon = feed(ANON).findViewById(R.id.fragment_real_dynamic_no_topic);
		assertEquals(View.VISIBLE, real.getVisibility());
		assertEquals(View.VISIBLE, anon.getVisibility());
		publish(other, Config.RELEASE_DYNAMIC, "实名的");
		publish(other, Config.ANONYMOUS_RELEASE_DYNAMIC, "匿名的");
		// Each feed reloads on its own action, so both broadcasts are needed.
		main.sendBroadcast(new Intent("DELETE_REALSE_RECEIVER"));
		main.sendBroadcast(new Intent("ANONYMOUS_DELETE_REALSE_RECEIVER"));
		TestEnv.waitFor(() -> items(list(REAL)) == 1 && items(list(ANON)) == 1);
		assertEquals(View.GONE, real.getVisibility());
		assertEquals(View.GONE, anon.getVisibility());
	}

	private static String repeat(String s, int n) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++) {
			b.append(s);
		}
		return b.toString();
	}

	private String clip() {
		ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
	}

	@Test
	public void fullTextInPlaceOrOnItsScreenAndCopy() throws Exception {
		// 3300 and 1200 characters; the shorter one is published last, so it is row 0 and unfolds
		// in place, while the longer one in row 1 opens its own screen.
		String longer = repeat("北斗圈", 1100);
		String longish = repeat("北斗", 600);
		publish(other, Config.RELEASE_DYNAMIC, longer);
		publish(other, Config.RELEASE_DYNAMIC, longish);
		ListView list = open(REAL, 2);
		// unfolds in the list, and folds again
		click(row(list, 0), R.id.fragment_index_list_item_show_full_btn);
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.fragment_index_list_item_full_content_linear).getVisibility());
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.fragment_index_list_item_part_content_linear).getVisibility());
		click(row(list, 0), R.id.fragment_index_list_item_hidden_full_btn);
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.fragment_index_list_item_part_content_linear).getVisibility());
		// the list's copy
		row(list, 0).findViewById(CONTENT).performLongClick();
		dialog(main, "copy").getView().findViewById(R.id.dialogfragment_copy_text).performClick();
		// The copy action puts the full text on the clipboard, not only the folded part.
		assertEquals(longish, clip());
		assertEquals("已复制", ShadowToast.getTextOfLatestToast());
		// a longer text opens its own screen, which copies too
		click(row(list, 1), R.id.fragment_index_list_item_show_full_btn);
		Intent look = started(LookAllActivity.class);
		// Built from the intent the list started, so the screen receives the text the list passed.
		LookAllActivity all = Robolectric.buildActivity(LookAllActivity.class, look).setup().get();
		TextView text = (TextView) all.findViewById(R.id.activity_look_all_text);
		assertEquals(longer, text.getText().toString());
		text.performLongClick();
		dialog(all, "copy").getView().findViewById(R.id.dialogfragment_copy_text).performClick();
		assertEquals(longer, clip());
	}

	@Test
	public void linkOpensTheWebPageAndTextTheDetail() throws Exception {
		long topic = publish(other, Config.RELEASE_DYNAMIC, "官网 http://127.0.0.1/bdq 欢迎");
		ListView list = open(REAL, 1);
		TextView text = (TextView) row(list, 0).findViewById(CONTENT);
		// a tap on the link: LinkMovementMethod runs the span, then the view's own click follows
		// (Robolectric's text layout cannot place a touch on the link's characters)
		ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
		assertEquals(1, links.length);
		links[0].onClick(text);
		// After the span, this first click starts only the web page; the null check confirms the
		// detail screen was not also started.
		text.performClick();
		assertEquals("http://127.0.0.1/bdq", started(OutWebViewActivity.class).getStringExtra("url"));
		assertNull(shadowOf(main).getNextStartedActivity());
		// A later click with no span before it opens the topic's detail, with the id passed as a
		// string.
		text.performClick();
		assertEquals(Long.toString(topic), started(RealDynamicDetailActivity.class).getStringExtra("id"));
	}

	@Test
	public void offlineFeedsShowTheCache() throws Exception {
		publish(other, Config.RELEASE_DYNAMIC, "实名缓存");
		publish(other, Config.ANONYMOUS_RELEASE_DYNAMIC, "匿名缓存");
		// Opening the anonymous tab and then waiting for the real list lets both feeds load once
		// online, which fills their caches.
		open(ANON, 1);
		TestEnv.waitFor(() -> items(list(REAL)) == 1);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network makes the app treat itself as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		// Rows are read straight after setup without waiting, so the cached items are already in
		// place.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView real = list(REAL);
		ListView anon = list(ANON);
		assertEquals("实名缓存", text(row(real, 0), CONTENT));
		assertEquals("匿名缓存", text(row(anon, 0), R.id.fragment_index_anonymous_dynamic_list_item_full_content));
		assertEquals(View.GONE, real.findViewById(R.id.widget_pull2refresh_foot_content).getVisibility());
		assertEquals(View.GONE, anon.findViewById(R.id.widget_pull2refresh_foot_content).getVisibility());
		// Pulling to refresh while offline makes no list change; the toast is the only response
		// checked.
		pull(real);
		TestEnv.waitForToast("请查看网络！");
	}

	@Test
	public void offlineWithoutCacheRetriesFromTheNoNetworkPage() throws Exception {
		publish(other, Config.RELEASE_DYNAMIC, "联网后");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept to restore connectivity before retrying.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View noNet = feed(REAL).findViewById(R.id.fragment_real_dynamic_no_net);
		// No feed was ever loaded in this test, so there is no cache and the no-network page shows
		// instead.
		assertEquals(View.VISIBLE, noNet.getVisibility());
		shadowOf(cm).setActiveNetworkInfo(network);
		noNet.performClick();
		TestEnv.waitFor(() -> items(list(REAL)) == 1);
		assertEquals(View.GONE, noNet.getVisibility());
	}

	@Test
	public void failedLoadsEndTheirLoading() throws Exception {
		// Every load fails from the start; open still returns because the loading views are hidden
		// and the lists hold 0 items.
		TestEnv.serverGone();
		open(REAL, 0);
		assertEquals("请求失败，请检查网络", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newTopicBannerOpensTheNotices() throws Exception {
		open(REAL, 0);
		View banner = feed(REAL).findViewById(R.id.fragment_real_dynamic_has_new_dynamic_relativelayout);
		assertEquals(View.GONE, banner.getVisibility());
		// The amount extra becomes the number shown in the banner.
		main.sendBroadcast(new Intent(Config.NOTICE_SERVICE_REAL).putExtra("amount", 3));
		settle();
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals("3", text(feed(REAL), R.id.fragment_real_dynamic_has_new_dynamic_number));
		banner.performClick();
		// Clicking the banner opens the notice list with type "1" and hides the banner.
		assertEquals("1", started(RealNoticeListActivity.class).getStringExtra("type"));
		assertEquals(View.GONE, banner.getVisibility());
	}

	@Test
	public void refusedRefreshShowsItsCode() throws Exception {
		publish(other, Config.RELEASE_DYNAMIC, "旧的");
		ListView list = open(REAL, 1);
		// the same user logs in elsewhere: the app's token is no longer his current one
		TestEnv.post(Config.LOGIN, "mobileNum", me.getString("loginId"), "password", Tools.get32MD5("123456"));
		pull(list);
		TestEnv.waitForToast("登录已失效，请重新登录");
		// The refused refresh leaves the one item already shown.
		assertEquals(1, items(list));
	}
}
