package flipboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import flipboard.service.FlipboardManager;

/**
 * The launch path: LaunchActivity sends a first start to FirstRunActivity (or, for a new phone user
 * in the bundled home feed test, straight into the tab home screen), a later start to MainActivity
 * (tab style) or TOCActivity; both send a user still in first launch back to first run.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
	/** udids that PseudoRandom puts in the control group (1-10) and in a home feed group of test 76. */
	static final String CONTROL_UDID = "0000000000000000000000000000000000000006";
	static final String HOME_FEED_UDID = "000000000000000000000000000000000000000f";

	FlipboardManager manager;

	@Before
	public void setUp() {
		manager = FlipboardManager.instance;
		manager.udid = CONTROL_UDID;
	}

	@After
	public void tearDown() throws Exception {
		LoginTest.awaitDeferredSaves();
		FlipboardManager.instance = null;
	}

	private Class<?> started(Class<? extends Activity> activityClass) {
		Activity activity = Robolectric.buildActivity(activityClass).create().get();
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : shadowOf(next).getIntentClass();
	}

	@Test
	public void firstStartOpensFirstRun() {
		assertEquals(FirstRunActivity.class, started(LaunchActivity.class));
	}

	@Test
	public void firstStartInTheHomeFeedTestOpensTheHomeScreen() {
		manager.udid = HOME_FEED_UDID;
		assertEquals(MainActivity.class, started(LaunchActivity.class));
		assertFalse(manager.isFirstLaunch());
		assertTrue(manager.preferences.getBoolean("in_home_feed_first_launch", false));
	}

	@Test
	public void laterStartOpensTheTabHomeScreen() {
		manager.clearFirstLaunch();
		assertEquals(MainActivity.class, started(LaunchActivity.class));
	}

	@Test
	public void laterStartOpensTheTocWhenTabsAreOff() {
		manager.clearFirstLaunch();
		manager.preferences.edit().putBoolean("settings_tab_homescreen", false).commit();
		assertEquals(TOCActivity.class, started(LaunchActivity.class));
	}

	@Test
	public void homeScreensSendAFirstLaunchBackToFirstRun() {
		assertEquals(FirstRunActivity.class, started(MainActivity.class));
		assertEquals(FirstRunActivity.class, started(TOCActivity.class));
	}
}
