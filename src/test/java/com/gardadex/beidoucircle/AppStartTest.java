package com.gardadex.beidoucircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.gardadex.beidoucircle.activity.LoginActivity;
import com.gardadex.beidoucircle.activity.MainActivity;
import com.gardadex.beidoucircle.model.PreferenceAppService;
import com.gardadex.beidoucircle.utils.Config;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Before
	public void setUp() throws Exception {
		TestEnv.server();
	}

	/** Starts the splash screen and returns the class name of the screen it opens. */
	private static String start() throws InterruptedException {
		// the splash's wait must never put the main thread to sleep
		Thread main = Thread.currentThread();
		AtomicBoolean slept = new AtomicBoolean();
		Thread watch = new Thread(() -> {
			while (!Thread.interrupted()) {
				if (main.getState() == Thread.State.TIMED_WAITING && Arrays.stream(main.getStackTrace())
						.anyMatch(frame -> frame.getClassName().split("\\$")[0].equals(AppStart.class.getName()))) {
					slept.set(true);
				}
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		watch.start();
		AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();
		// real time: the app's wait is real, and System.currentTimeMillis reads Robolectric's clock
		Instant end = Instant.now().plusSeconds(10);
		while (shadowOf(start).peekNextStartedActivity() == null && Instant.now().isBefore(end)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Thread.sleep(20);
		}
		watch.interrupt();
		assertFalse("the main thread slept in the splash", slept.get());
		Intent next = shadowOf(start).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	/** Waits until the image loader has fetched this url into its disc cache (it was shown). */
	private static void waitForShown(String url) {
		TestEnv.waitFor(() -> ImageLoader.getInstance().getDiscCache().get(url).exists());
	}

	@Test
	public void startShowsNewPictureThenLogin() throws Exception {
		// nothing saved (id 0): the server's picture (id 1) is newer, shown and saved
		assertEquals(LoginActivity.class.getName(), start());
		Map<String, String> saved = PreferenceAppService.getInstance().getStartPic();
		assertEquals("1", saved.get("startId"));
		assertEquals(Config.HOST_PORT + "files/start_1.jpg", saved.get("url"));
		waitForShown(saved.get("url"));
	}

	@Test
	public void startGoesOnWhenThePictureCheckFails() throws Exception {
		TestEnv.serverGone();
		assertEquals(LoginActivity.class.getName(), start());
		TestEnv.server();
		TestEnv.serverAnswersAPage();
		assertEquals(LoginActivity.class.getName(), start());
	}

	@Test
	public void loggedInRestartShowsSavedPictureThenMain() throws Exception {
		TestEnv.loginAsNew("张三");
		AppApplication.getInstance().setUserName(AppApplication.userId);
		AppApplication.getInstance().setPassword(AppApplication.easemobPasswd);
		// a saved picture whose id is not below the server's (1) stays the one shown
		String savedUrl = Config.HOST_PORT + "files/head_default.png";
		PreferenceAppService.getInstance().saveStartPic("5", savedUrl);

		assertEquals(MainActivity.class.getName(), start());
		assertEquals("5", PreferenceAppService.getInstance().getStartPic().get("startId"));
		waitForShown(savedUrl);
		assertFalse(ImageLoader.getInstance().getDiscCache().get(Config.HOST_PORT + "files/start_1.jpg").exists());
	}
}
