/*
 * Drives the topic detail screens under Robolectric against the test server. Each test posts
 * topics, replies and likes through TestEnv as one of two users, then opens
 * RealDynamicDetailActivity or AnonymousDynamicDetailActivity with the topic id and author id, and
 * waits until the loading view is gone. It then works the comment and like lists, the comment
 * dialog, the picture viewer and deletion, and checks the outcome both on screen and by asking the
 * server again. setUp logs the app in as me after registering other, so actions the app makes
 * itself run as me, while direct posts name their user through TestEnv.as. Helpers find the two
 * pager pages and count list rows without header and footer rows.
 */
package com.gardadex.beidoucircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gardadex.beidoucircle.activity.AnonymousDynamicDetailActivity;
import com.gardadex.beidoucircle.activity.RealDynamicDetailActivity;
import com.gardadex.beidoucircle.activity.ShowPictureActivity;
import com.gardadex.beidoucircle.fragment.FragmentRealDynamicCommentList;
import com.gardadex.beidoucircle.utils.Config;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailTopicTest {
	/**
	 * me is the user the app is logged in as; other writes most topics, so the detail screen
	 * treats them as someone else's.
	 */
	private JSONObject me;
	private JSONObject other;

	@Before
	public void setUp() throws Exception {
		// The server is needed first because register and loginAsNew both post to it; registering
		// other before the login leaves the app's session with me.
		TestEnv.server();
		other = TestEnv.register("李四");
		me = TestEnv.loginAsNew("张三");
	}

	/** Uploads a small wide picture as user and answers its url. */
	private String upload(JSONObject user) throws Exception {
		// Builds the multipart body by hand with boundary XyZ: first the fields from
		// TestEnv.as(user) as form fields, then the PNG as the part named file, then the closing
		// boundary; the url field of the JSON answer is returned.
		HttpURLConnection c = (HttpURLConnection) new URL(Config.HOST_PORT + Config.UPLOAD_PICTURE).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A blank 30 by 20 RGB image is wider than it is tall, which is what the doc comment means
		// by wide.
		ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", png);
		try (OutputStream out = c.getOutputStream()) {
			String[] login = TestEnv.as(user);
			// TestEnv.as(user) is read as alternating names and values, so login[i] is a field
			// name and login[i + 1] its value; the loop steps by two to keep them paired.
			for (int i = 0; i < login.length; i += 2) {
				out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"" + login[i] + "\"\r\n\r\n" + login[i + 1]
						+ "\r\n").getBytes("UTF-8"));
			}
			out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"p.png\"\r\n"
					+ "Content-Type: image/png\r\n\r\n").getBytes("UTF-8"));
			out.write(png.toByteArray());
			// The boundary followed by -- ends the multipart body; the part before it carries the
			// raw PNG bytes.
			out.write("\r\n--XyZ--\r\n".getBytes("UTF-8"));
		}
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8")).getString("url");
		}
	}

	private String topic(JSONObject user, String name, String content, String imgs) throws Exception {
		// Posts to the given release endpoint (real or anonymous) as user and turns the returned
		// numeric id into the string form the detail screens take as their id extra.
		return Long.toString(TestEnv.post(name, TestEnv.as(user, "content", content, "imgs", imgs)).getLong("id"));
	}

	private <T extends Activity> T open(Class<T> screen, String id, JSONObject author) throws Exception {
		Intent intent = new Intent().putExtra("id", id).putExtra("userId", author.getString("userId"));
		// setup takes the activity through create, start and resume; the wait on the loading view
		// that follows makes later reads see the fetched topic rather than the empty layout, and
		// both detail classes use that same loading view id.
		T detail = Robolectric.buildActivity(screen, intent).setup().get();
		TestEnv.waitFor(() -> detail.findViewById(R.id.activity_real_dynamic_detail_loading).getVisibility() == View.GONE);
		return detail;
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The comment list (first) or the like list (second) of the detail screen. */
	private ListView list(Activity detail, int which) {
		// The pager's pages are children of this container in order, 0 the comment list and 1 the
		// like list, and both use the same list id, so which picks the page before the list is
		// looked up.
		ViewGroup pages = detail.findViewById(R.id.activity_real_dynamic_detail_fragment);
		return pages.getChildAt(which).findViewById(R.id.fragment_real_dynamic_comment_listView);
	}

	/** the rows of a list without its header and footer rows */
	private int rows(ListView list) {
		// For example an adapter count of 3 with one header and one footer row gives 1 real row.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Writes text in the comment dialog the screen opened and sends it. */
	private void send(FragmentActivity detail, String text) {
		// Draining the main looper runs the fragment transaction the button click queued, so the
		// dialog tagged Reply exists; before that findFragmentByTag would give null and the cast
		// would fail.
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment dialog = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("Reply");
		((EditText) dialog.getView().findViewById(R.id.dialogfragment_send_comment_edit)).setText(text);
		dialog.getView().findViewById(R.id.dialogfragment_send_comment_send).performClick();
		// The dialog removing itself after the send is what the wait uses as the sign that the
		// comment went out.
		TestEnv.waitFor(() -> detail.getSupportFragmentManager().findFragmentByTag("Reply") == null);
	}

	private void confirm() {
		// Taps the positive button of the most recent dialog, the confirmation the screen shows
		// before deleting.
		ShadowDialog.getLatestDialog().findViewById(R.id.widget_alert_iso_dialog_positive).performClick();
	}

	@Test
	public void commentReplyDeleteAndLike() throws Exception {
		String id = topic(other, Config.RELEASE_DYNAMIC, "新项目开工", "");
		TestEnv.post(Config.SEND_REPLY, TestEnv.as(other, "topicId", id, "content", "欢迎评论"));
		RealDynamicDetailActivity detail = open(RealDynamicDetailActivity.class, id, other);
		assertEquals("李四", text(detail, R.id.activity_real_dynamic_detail_name));
		assertEquals("新项目开工", text(detail, R.id.activity_real_dynamic_detail_content));
		assertEquals(View.GONE, detail.findViewById(R.id.activity_real_dynamic_detail_delete).getVisibility());
		ListView comments = list(detail, 0);
		TestEnv.waitFor(() -> rows(comments) == 1);

		detail.findViewById(R.id.activity_real_dynamic_detail_comment_btn).performClick();
		send(detail, "沙发");
		TestEnv.waitFor(() -> rows(comments) == 2);
		// The comment button's text is the reply count: the seeded comment plus mine gives 2.
		assertEquals("2", text(detail, R.id.activity_real_dynamic_detail_comment_btn));

		// tapping another's comment answers him (the list has one header row; newest first)
		comments.performItemClick(null, 2, 2);
		send(detail, "谢谢");
		TestEnv.waitFor(() -> rows(comments) == 3);
		// Position 0 of the header-wrapped adapter is the header, so 1 is the newest row, the
		// reply just sent.
		View row = comments.getAdapter().getView(1, null, comments); // the newest, below the header
		assertEquals("回复李四 : 谢谢", ((TextView) row.findViewById(R.id.fragment_real_dynamic_comment_item_full_content))
				.getText().toString());

		// tapping my own comment offers to delete it
		comments.performItemClick(null, 2, 2);
		confirm();
		TestEnv.waitFor(() -> rows(comments) == 2);
		// Three comments minus the deleted one leaves the counter at 2.
		assertEquals("2", text(detail, R.id.activity_real_dynamic_detail_comment_btn));
		// The server's list is also newest first: the reply is at 0 with byReplyer set to other,
		// and other's seeded comment is at 1, which is the one the next request tries to delete.
		JSONArray replies = TestEnv.post(Config.REAL_DYNAMIC_REPLYLIST, TestEnv.as(me, "topicId", id)).getJSONArray("list");
		assertEquals(2, replies.length());
		assertEquals("谢谢", replies.getJSONObject(0).getString("content"));
		assertEquals(other.getLong("userId"), replies.getJSONObject(0).getJSONObject("byReplyer").getLong("id"));

		// the server refuses deleting another's reply (the app offers only a reply there)
		assertEquals(1012, TestEnv.post(Config.DELETE_REPLY, TestEnv.as(me, "replyId",
				replies.getJSONObject(1).getString("id"))).getInt("result"));

		// Liking as me turns the like button's text to 1; switching to the like tab loads the like
		// list, whose one row must carry my name.
		detail.findViewById(R.id.activity_real_dynamic_detail_like_btn).performClick();
		TestEnv.waitFor(() -> text(detail, R.id.activity_real_dynamic_detail_like_btn).equals("1"));
		detail.findViewById(R.id.activity_real_dynamic_detail_like_tab).performClick();
		ListView likes = list(detail, 1);
		TestEnv.waitFor(() -> rows(likes) == 1);
		// Position 1 again skips the like list's header row.
		View liker = likes.getAdapter().getView(1, null, likes);
		assertEquals("张三", ((TextView) liker.findViewById(R.id.fragment_real_dynamic_comment_item_name)).getText().toString());

		// the comment page made again, as a pager does, leaves no loading dialog open
		FragmentManager fm = detail.getSupportFragmentManager();
		// Detach then attach with commitNow tears down and rebuilds the comment page's view at
		// once, as a pager does when a page leaves and comes back; the check after it is that the
		// latest dialog is not left showing.
		Fragment page = fm.getFragments().stream().filter(f -> f instanceof FragmentRealDynamicCommentList).findFirst().get();
		fm.beginTransaction().detach(page).commitNow();
		fm.beginTransaction().attach(page).commitNow();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void anonymousDetailCommentAndLike() throws Exception {
		// On the anonymous screen the author's name field shows other's nickname as USER_INFO
		// reports it, not the registered name, and the like tab is hidden.
		String id = topic(other, Config.ANONYMOUS_RELEASE_DYNAMIC, "匿名爆料", "");
		AnonymousDynamicDetailActivity detail = open(AnonymousDynamicDetailActivity.class, id, other);
		String nikename = TestEnv.post(Config.USER_INFO, TestEnv.as(me, "infoUserId", other.getString("userId")))
				.getJSONObject("user").getString("nikename");
		assertEquals(nikename, text(detail, R.id.activity_real_dynamic_detail_name));
		assertEquals(View.GONE, detail.findViewById(R.id.activity_real_dynamic_detail_like_tab).getVisibility());

		detail.findViewById(R.id.activity_real_dynamic_detail_comment_btn).performClick();
		send(detail, "真的吗");
		// The anonymous topic starts with no comments, so after one send the comment list holds
		// exactly one row.
		ListView comments = list(detail, 0);
		TestEnv.waitFor(() -> rows(comments) == 1);
		detail.findViewById(R.id.activity_real_dynamic_detail_like_btn).performClick();
		TestEnv.waitFor(() -> text(detail, R.id.activity_real_dynamic_detail_like_btn).equals("1"));
		// The server's anonymous detail, fetched as me, confirms both actions: replyAmount 1 and
		// praiseFlag 1.
		JSONObject topic = TestEnv.post(Config.ANONYMOUS_DYNAMIC_DETAIL, TestEnv.as(me, "topicId", id)).getJSONObject("topic");
		assertEquals(1, topic.getInt("replyAmount"));
		assertEquals(1, topic.getInt("praiseFlag"));
	}

	@Test
	public void pictureOpensInViewer() throws Exception {
		String first = upload(other);
		String second = upload(other);
		// The two uploaded urls are joined by a comma into the imgs field, and the topic has no
		// text.
		String id = topic(other, Config.RELEASE_DYNAMIC, "", first + "," + second);
		RealDynamicDetailActivity detail = open(RealDynamicDetailActivity.class, id, other);
		// The picture layout holds one group whose children are the thumbnails, one per url, so
		// two urls give two children.
		ViewGroup pictures = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.activity_real_dynamic_detail_picture_layout))
				.getChildAt(0);
		assertEquals(2, pictures.getChildCount());
		// Tapping the second thumbnail starts the viewer with every url in imgs, so index 1 of
		// that array is the second upload.
		pictures.getChildAt(1).performClick();
		Intent view = shadowOf(detail).getNextStartedActivity();
		assertEquals(second, view.getStringArrayExtra("imgs")[1]);

		// The viewer built from that same intent pages through both pictures and opens at the
		// tapped index, 1.
		ShowPictureActivity viewer = Robolectric.buildActivity(ShowPictureActivity.class, view).setup().get();
		ViewPager pager = viewer.findViewById(R.id.activity_show_picture_viewPage);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		// the thumbnail loads first, then the full picture over it
		TestEnv.waitFor(() -> ImageLoader.getInstance().getMemoryCache().keys().stream()
				.anyMatch(key -> key.startsWith(second)));
		// a picture whose thumbnail is missing still loads in full
		String full = Config.HOST_PORT + "files/start_1.jpg";
		// Opened with a single url, the viewer shows it at index 0; the wait passes once a cache
		// key starts with that url.
		Robolectric.buildActivity(ShowPictureActivity.class, new Intent().putExtra("imgs", new String[] { full })).setup();
		TestEnv.waitFor(() -> ImageLoader.getInstance().getMemoryCache().keys().stream()
				.anyMatch(key -> key.startsWith(full)));
	}

	@Test
	public void likeListPagesOnAfterARefusedOrFailedPage() throws Exception {
		String id = topic(other, Config.RELEASE_DYNAMIC, "点赞多", "");
		// Eleven likes from eleven newly registered users: one more than the ten rows the first
		// page shows, so a second page exists.
		for (int i = 0; i < 11; i++) {
			TestEnv.post(Config.LIKE_TOPICT, TestEnv.as(TestEnv.register("赞友"), "topicId", id, "flag", "1"));
		}
		RealDynamicDetailActivity detail = open(RealDynamicDetailActivity.class, id, other);
		ListView likes = list(detail, 1);
		TestEnv.waitFor(() -> rows(likes) == 10);
		// the next page is asked for once the list shows; a refused one ends its loading footer
		AppApplication.accessToken = "stale";
		// Showing the like tab is what brings the list on screen and so makes it ask for page two.
		detail.findViewById(R.id.activity_real_dynamic_detail_like_tab).performClick();
		TestEnv.waitForToast("登录已失效，请重新登录");
		// The footer's progress view being GONE shows the refused page ended the loading state
		// instead of leaving the spinner running.
		View progress = likes.findViewById(R.id.widget_pull2refresh_foot_progress);
		assertEquals(View.GONE, progress.getVisibility());
		// and so does one that fails, asked for again from the footer
		TestEnv.serverGone();
		likes.findViewById(R.id.widget_pull2refresh_foot_content).performClick();
		TestEnv.waitForToast("请求失败，请检查网络");
		assertEquals(View.GONE, progress.getVisibility());
		assertEquals(10, rows(likes));
	}

	@Test
	public void deleteOwnTopicOnlyThenItIsGone() throws Exception {
		String others = topic(other, Config.RELEASE_DYNAMIC, "别人的", "");
		// The server refuses deleting someone else's topic with 1012, the same code it gave for
		// someone else's reply.
		assertEquals(1012, TestEnv.post(Config.DELETE_TOPIC, TestEnv.as(me, "topicId", others)).getInt("result"));

		String id = topic(me, Config.RELEASE_DYNAMIC, "我的", "");
		// Opened on my own topic, the screen hides the title menu and offers the delete button
		// instead.
		RealDynamicDetailActivity detail = open(RealDynamicDetailActivity.class, id, me);
		assertEquals(View.GONE, detail.findViewById(R.id.title_common_both_menu).getVisibility());
		detail.findViewById(R.id.activity_real_dynamic_detail_delete).performClick();
		confirm();
		// The screen finishing marks a completed delete; after it the success toast shows and the
		// last broadcast carries DELETE_REALSE_RECEIVER.
		TestEnv.waitFor(detail::isFinishing);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals("DELETE_REALSE_RECEIVER", sent.get(sent.size() - 1).getAction());

		// a deleted topic is answered with its code's message
		open(RealDynamicDetailActivity.class, id, me);
		// Opening the deleted topic again ends its loading with the server code's message; the
		// real feed fetched as me then holds only other's topic, and a page size of 10 is more
		// than enough to show that.
		assertEquals("该话题不存在或已删除", ShadowToast.getTextOfLatestToast());
		JSONArray feed = TestEnv.post(Config.REAL_DYNAMIC_LIST, TestEnv.as(me, "pageSize", "10")).getJSONArray("list");
		assertEquals(1, feed.length());
		assertEquals("别人的", feed.getJSONObject(0).getString("content"));
	}
}
