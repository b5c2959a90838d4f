/*
 * Drives MainActivity under Robolectric for a newly registered user who is logged in through
 * TestEnv. One test clicks each tab, uses the visible fragment to check which one is shown, and
 * presses back twice on the index tab to leave. The other test opens the mine tab and waits for
 * the profile to load. It checks that a reload refused for a stale token keeps the shown data,
 * then clicks every row and compares the started activity with the screen expected for it. setUp
 * always starts the server and logs in before the activity is built.
 */
package com.gardadex.beidoucircle.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.TextView;

import com.gardadex.beidoucircle.R;
import com.gardadex.beidoucircle.TestEnv;
import com.gardadex.beidoucircle.activity.AnonymousRealNoticeListActivity;
import com.gardadex.beidoucircle.activity.ChatActivity;
import com.gardadex.beidoucircle.activity.HisDynamicListActivity;
import com.gardadex.beidoucircle.activity.MainActivity;
import com.gardadex.beidoucircle.activity.MyAnonymousDynamicListActivity;
import com.gardadex.beidoucircle.activity.RealNoticeListActivity;
import com.gardadex.beidoucircle.activity.SettingActivity;
import com.gardadex.beidoucircle.activity.SystemAnnouncementActivity;
import com.gardadex.beidoucircle.activity.UpdateUserActivity;
import com.gardadex.beidoucircle.fragment.FragmentIndex;
import com.gardadex.beidoucircle.fragment.FragmentInformation;
import com.gardadex.beidoucircle.fragment.FragmentMine;
import com.gardadex.beidoucircle.utils.Config;
import com.gardadex.beidoucircle.utils.Tools;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The main screen's tabs and double back, and the mine tab. */
@RunWith(RobolectricTestRunner.class)
public class MineMainTest {
	/**
	 * The login answer; its loginId is used to log in again elsewhere, and its userId is compared
	 * with the extras of started screens.
	 */
	private JSONObject user;
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		TestEnv.server();
		user = TestEnv.loginAsNew("王小明");
		// setup() runs create, start and resume, so each test begins with the first tab already on
		// screen.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
	}

	/** The fragment of that class when it is added and not hidden, else null. */
	private Fragment shown(Class<?> type) {
		// Tab clicks commit fragment transactions that have not run yet, so they are executed
		// first; otherwise isHidden and isAdded could still show the previous tab.
		main.getSupportFragmentManager().executePendingTransactions();
		List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
		for (Fragment f : fragments) {
			// Only an added, visible instance counts, so a tab that was shown earlier and is now
			// hidden gives null.
			if (f != null && type.isInstance(f) && f.isAdded() && !f.isHidden()) {
				return f;
			}
		}
		return null;
	}

	/**
	 * A full press: the down and the up event both go through dispatchKeyEvent, so the activity
	 * sees the key whichever of the two it handles.
	 */
	private void back() {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void tabsSwitchAndBackTwiceLeaves() {
		assertNotNull(shown(FragmentIndex.class));
		main.findViewById(R.id.activity_main_tab_information).performClick();
		assertNotNull(shown(FragmentInformation.class));
		assertNull(shown(FragmentIndex.class));
		back(); // in the news tab back stays in its web page
		// Back on the news tab is used inside that tab and does not close the screen.
		assertFalse(main.isFinishing());
		main.findViewById(R.id.activity_main_tab_mine).performClick();
		assertNotNull(shown(FragmentMine.class));
		assertNull(shown(FragmentInformation.class));
		main.findViewById(R.id.activity_main_tab_index).performClick();
		assertNotNull(shown(FragmentIndex.class));
		assertNull(shown(FragmentMine.class));

		// Clears older toasts so the check below can only match the toast from this first back
		// press.
		ShadowToast.reset();
		back();
		assertEquals(main.getString(R.string.toast_click_again_to_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// The second press comes straight after the first and finishes the activity.
		back();
		assertTrue(main.isFinishing());
	}

	@Test
	public void mineTabShowsUserAndOpensItsRows() throws Exception {
		main.findViewById(R.id.activity_main_tab_mine).performClick();
		// The mine fragment's views must exist before findViewById can reach them.
		main.getSupportFragmentManager().executePendingTransactions();
		TextView name = (TextView) main.findViewById(R.id.fragment_mine_name);
		// The profile arrives asynchronously; waitFor polls until the name field holds the
		// registered name.
		TestEnv.waitFor(() -> "王小明".equals(name.getText().toString()));
		// The screen joins company and position with three spaces, and the next line joins
		// province and city the same way.
		assertEquals("北斗   工程师", ((TextView) main.findViewById(R.id.fragment_mine_company_position)).getText().toString());
		assertEquals("北京   东城区", ((TextView) main.findViewById(R.id.fragment_mine_geographic_position)).getText().toString());
		// Index 2 of getCompoundDrawables is the right-hand drawable.
		assertNotNull(name.getCompoundDrawables()[2]); // the man's sign
		// a refused reload (the token went stale) keeps what is shown
		TestEnv.post(Config.LOGIN, "mobileNum", user.getString("loginId"), "password", Tools.get32MD5("123456"));
		// Pausing and resuming makes the mine tab load the profile again, now with the stale
		// token.
		controller.pause().resume();
		TestEnv.waitForToast("登录已失效，请重新登录");
		assertEquals("王小明", name.getText().toString());

		// rows and screens are parallel arrays: clicking rows[i] must start screens[i], so both
		// must keep the same order and length.
		int[] rows = { R.id.fragment_mine_top_layout, R.id.fragment_mine_my_dynamic,
				R.id.fragment_mine_my_dynamic_notice, R.id.fragment_mine_my_dynamic_anonymous,
				R.id.fragment_mine_my_dynamic_anonymous_notice, R.id.fragment_mine_setting,
				R.id.fragment_mine_system_announcement, R.id.fragment_mine_feedback };
		Class<?>[] screens = { UpdateUserActivity.class, HisDynamicListActivity.class, RealNoticeListActivity.class,
				MyAnonymousDynamicListActivity.class, AnonymousRealNoticeListActivity.class, SettingActivity.class,
				SystemAnnouncementActivity.class, ChatActivity.class };
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(rows[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each pass sees only the
			// activity started by its own click.
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// Both dynamic lists are opened for the logged-in user, whose id is passed as
			// authorId.
			if (rows[i] == R.id.fragment_mine_my_dynamic || rows[i] == R.id.fragment_mine_my_dynamic_anonymous) {
				assertEquals(user.getString("userId"), next.getStringExtra("authorId"));
			}
			if (rows[i] == R.id.fragment_mine_feedback) {
				// Feedback opens a chat whose userId extra is "0".
				assertEquals("0", next.getStringExtra("userId"));
			}
		}
		main.findViewById(R.id.fragment_mine_invitate_friend).performClick();
		// Transactions still pending are executed so that the fragment tagged "share" can be
		// found.
		main.getSupportFragmentManager().executePendingTransactions();
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag("share"));
	}
}
