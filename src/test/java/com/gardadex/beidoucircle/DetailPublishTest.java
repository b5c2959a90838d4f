/*
 * Publishes posts through ReleaseDynamicActivity as a newly logged-in user and checks the result
 * in the server's feeds. setUp logs in before each test. open picks the kind of post by the type
 * extra: the test shows that 1 reaches the real feed and 2 the anonymous one. pick answers the
 * gallery request with a picture file and waits until the grid gains a cell. thumbnail reads the
 * url the image loader is loading into a cell, and lastBroadcast reads the action of the latest
 * broadcast the app sent.
 */
package com.gardadex.beidoucircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardadex.beidoucircle.activity.DeletePictureActivity;
import com.gardadex.beidoucircle.activity.ReleaseDynamicActivity;
import com.gardadex.beidoucircle.utils.Config;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.awt.image.BufferedImage;
import java.io.File;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailPublishTest {
	/**
	 * The user logged in by setUp; TestEnv.as uses it to build the feed requests.
	 */
	private JSONObject me;

	@Before
	public void setUp() throws Exception {
		TestEnv.server();
		me = TestEnv.loginAsNew("张三");
	}

	private ReleaseDynamicActivity open(String type) {
		Intent intent = new Intent().putExtra("type", type);
		return Robolectric.buildActivity(ReleaseDynamicActivity.class, intent).setup().get();
	}

	/** Picks a picture in the gallery (the "add" cell is the last) and waits for its upload. */
	private void pick(ReleaseDynamicActivity release, GridView grid, File picture) {
		int count = grid.getAdapter().getCount();
		// The add cell is last, so position count - 1 clicks it; the grid grows by one cell once
		// the upload finishes.
		grid.performItemClick(null, count - 1, count - 1);
		Intent pick = shadowOf(release).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Answers the pick request with the file's uri, as if the user had chosen it in the
		// gallery.
		shadowOf(release).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		TestEnv.waitFor(() -> grid.getAdapter().getCount() == count + 1);
	}

	/** the url that the grid cell at position is loading */
	private String thumbnail(GridView grid, int position) {
		// Builds a new cell for the position, then asks the image loader which uri it is loading
		// into that cell's image.
		View cell = grid.getAdapter().getView(position, null, grid);
		return ImageLoader.getInstance().getLoadingUriForView(
				(ImageView) cell.findViewById(R.id.activity_release_dynamic_picture_gridview_item_image));
	}

	private String lastBroadcast() {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		return sent.get(sent.size() - 1).getAction();
	}

	@Test
	public void publishRealWithPicturesThenAnonymous() throws Exception {
		ReleaseDynamicActivity release = open("1");
		// nothing to publish: the server's refusal is shown as its message
		release.findViewById(R.id.title_release_dynamic_release).performClick();
		TestEnv.waitForToast("内容不能为空");

		File picture = new File(release.getCacheDir(), "pick.png");
		// A blank 30 by 20 PNG in the cache directory serves as the picked picture.
		ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", picture);
		GridView grid = release.findViewById(R.id.activity_release_dynamic_picture_gridview);
		pick(release, grid, picture);
		// After two picks the grid holds three cells: two pictures and the add cell.
		pick(release, grid, picture);

		// the first picture shows by its thumbnail; tapping it opens the viewer with its full url
		assertTrue(thumbnail(grid, 0), thumbnail(grid, 0).contains("/upload/topic1/"));
		// The second picture's thumbnail url is kept, to be matched against the published post
		// later.
		String kept = thumbnail(grid, 1);
		grid.performItemClick(null, 0, 0);
		Intent view = shadowOf(release).getNextStartedActivityForResult().intent;
		DeletePictureActivity delete = Robolectric.buildActivity(DeletePictureActivity.class, view).setup().get();
		// 1/2 means the first of two pictures is open in the viewer.
		assertEquals("1/2", ((TextView) delete.findViewById(R.id.activity_delete_picture_title)).getText().toString());
		// Waits until the viewer has loaded the full image, whose url has /upload/topic/ where the
		// thumbnail's has /upload/topic1/.
		TestEnv.waitFor(() -> ImageLoader.getInstance().getMemoryCache().keys().stream()
				.anyMatch(key -> key.contains("/upload/topic/")));
		delete.findViewById(R.id.activity_delete_picture_delete).performClick();
		assertTrue(delete.isFinishing());
		// Hands the viewer's result back to the publish screen, which drops the deleted picture.
		// Two cells remain: one picture and the add cell.
		shadowOf(release).receiveResult(view, shadowOf(delete).getResultCode(), shadowOf(delete).getResultIntent());
		assertEquals(2, grid.getAdapter().getCount());

		((TextView) release.findViewById(R.id.activity_release_dynamic_content)).setText("今天天气不错");
		release.findViewById(R.id.title_release_dynamic_release).performClick();
		TestEnv.waitFor(release::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		assertEquals("DELETE_REALSE_RECEIVER", lastBroadcast());

		// Reads the real feed back as this user, with pageSize 10.
		JSONArray feed = TestEnv.post(Config.REAL_DYNAMIC_LIST, TestEnv.as(me, "pageSize", "10")).getJSONArray("list");
		assertEquals(1, feed.length());
		assertEquals("今天天气不错", feed.getJSONObject(0).getString("content"));
		JSONArray imgs = feed.getJSONObject(0).getJSONArray("topicImgs");
		assertEquals(1, imgs.length());
		// The kept thumbnail url starts with the stored url once /topic/ is changed to /topic1/,
		// so the picture that remained is the one published.
		assertTrue(kept, kept.startsWith(imgs.getJSONObject(0).getString("url").replace("/topic/", "/topic1/")));

		ReleaseDynamicActivity anonymous = open("2");
		((TextView) anonymous.findViewById(R.id.activity_release_dynamic_content)).setText("匿名说一句");
		anonymous.findViewById(R.id.title_release_dynamic_release).performClick();
		TestEnv.waitFor(anonymous::isFinishing);
		// An anonymous post sends its own broadcast action, and its content shows up in the
		// anonymous feed.
		assertEquals("ANONYMOUS_DELETE_REALSE_RECEIVER", lastBroadcast());
		feed = TestEnv.post(Config.ANONYMOUS_DYNAMIC_LIST, TestEnv.as(me, "pageSize", "10")).getJSONArray("list");
		assertEquals(1, feed.length());
		assertEquals("匿名说一句", feed.getJSONObject(0).getString("content"));
	}
}
