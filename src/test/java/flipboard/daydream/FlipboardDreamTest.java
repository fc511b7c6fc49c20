/*
 * Runs the daydream service and its settings screen under Robolectric and checks what they show
 * and what they store. The first test points the app's server base URL at a local StubServer and
 * fetches the cover section, polling with await until items arrive. It then attaches the dream to
 * a borrowed activity window and checks the cover page and the open button. The second test drives
 * the settings list and its choice dialog, then reads the preference back. tearDown clears
 * FlipboardManager.instance only after both executors are idle and deferred saves have finished.
 */
package flipboard.daydream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import flipboard.activities.FlipboardDreamSettings;
import flipboard.activities.LaunchActivity;
import flipboard.activities.LoginTest;
import flipboard.app.R;
import flipboard.gui.FLTextIntf;
import flipboard.gui.toc.CoverPage;
import flipboard.model.FeedItem;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.stubserver.StubServer;
import flipboard.util.Callback;

import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The daydream shows the user's cover stories and opens the app from its button. */
@RunWith(RobolectricTestRunner.class)
public class FlipboardDreamTest {

	@After
	public void tearDown() throws Exception {
		// Waits until each executor has no running task and an empty queue; otherwise a task still
		// in flight could touch FlipboardManager.instance after it is set to null.
		for (ThreadPoolExecutor e : new ThreadPoolExecutor[]{Flap.networkExecutor, FlipboardManager.backgroundExecutor}) {
			await(() -> e.getActiveCount() == 0 && e.getQueue().isEmpty());
		}
		LoginTest.awaitDeferredSaves();
		FlipboardManager.instance = null;
	}

	/**
	 * Calls condition every 20 ms for up to 20 seconds and idles the main looper before each call
	 * so posted callbacks run. It returns the first value that is neither null nor Boolean.FALSE,
	 * so one helper can wait on a boolean or on an object turning up. When time runs out it throws
	 * AssertionError.
	 */
	static <T> T await(Callable<T> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = condition.call();
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
		}
		throw new AssertionError("timed out");
	}

	@Test
	public void dreamAttachesAndShowsACoverStory() throws Exception {
		StubServer server = new StubServer(0).start();
		try {
			FlipboardManager.instance.preferences.edit().putString("server_baseurl", server.getBaseUrl()).commit();
			Section cover = FlipboardManager.instance.user.coverSection;
			// No callback is passed, so completion is detected by polling until items is
			// non-empty.
			cover.fetchUpdate(true, (Callback) null, null);
			await(() -> cover.items != null && !cover.items.isEmpty());

			FlipboardDream dream = Robolectric.buildService(FlipboardDream.class).create().get();
			// Robolectric runs no dream manager: give the dream the window that the system's dream activity would
			Activity host = Robolectric.buildActivity(Activity.class).create().get();
			// Sets the private mWindow field by reflection so that onAttachedToWindow builds its
			// content in the host's window; the view lookups below then go through the host's
			// decor view.
			ReflectionHelpers.setField(dream, "mWindow", host.getWindow());
			dream.onAttachedToWindow();

			// The expected item is the first cover item that has an image: the loop keeps scanning
			// but assigns only once, so later image items never replace it.
			FeedItem first = null;
			for (FeedItem item : cover.items) {
				if (first == null && item.hasImage()) {
					first = item;
				}
			}
			// The open button's parent is the CoverPage, whose child at index 1 is the title text
			// view.
			CoverPage page = (CoverPage) host.getWindow().getDecorView().findViewById(R.id.cover_open_button).getParent();
			assertEquals(first, page.getCurrent());
			assertEquals(first.title, ((TextView) page.getChildAt(1)).getText().toString());

			dream.findViewById(R.id.cover_open_button).performClick();
			// The shadow records the intent the click started, so no activity actually has to
			// launch.
			Intent open = shadowOf(dream).getNextStartedActivity();
			assertEquals(LaunchActivity.class.getName(), open.getComponent().getClassName());
		} finally {
			// Stopped in finally so that a failed assertion does not leave the server running.
			server.stop();
		}
	}

	@Test
	public void settingsShowTheStoredUpdateChoiceAndStoreThePickedOne() throws Exception {
		// setup() runs create, start and resume, and visible() attaches the window so the list
		// lays out rows that getChildAt can return.
		FlipboardDreamSettings settings = Robolectric.buildActivity(FlipboardDreamSettings.class).setup().visible().get();
		ListView rows = (ListView) settings.findViewById(R.id.share_to_list);
		FLTextIntf value = (FLTextIntf) rows.getChildAt(1).findViewById(R.id.value);
		assertEquals("On Wi-Fi only", value.getText().toString());   // nothing stored yet: WIFI_ONLY
		// Tapping row 1 opens an AlertDialog of choices; idling the looper lets it show before
		// getLatestDialog is read.
		shadowOf(rows).performItemClick(1);
		shadowOf(Looper.getMainLooper()).idle();
		ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals("Always", ((TextView) choices.getChildAt(1)).getText().toString());
		shadowOf(choices).performItemClick(1);
		shadowOf(Looper.getMainLooper()).idle();
		// The preference holds the name ALWAYS while the row shows the label Always.
		assertEquals("ALWAYS", FlipboardManager.instance.preferences.getString("daydream_fetch_items", null));
		// The value view is looked up again after the pick rather than reused from before it.
		value = (FLTextIntf) rows.getChildAt(1).findViewById(R.id.value);
		assertEquals("Always", value.getText().toString());
	}
}
