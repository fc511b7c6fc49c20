/*
 * Robolectric tests of SettingsActivity. open builds the screen and flushes fragment transactions
 * so that fragment can find the FLPreferenceFragment. click finds a preference's position in the
 * flattened list and clicks it, as a user's tap would. The font-size test picks "Large", checks
 * the stored value and the applied scale, then rebuilds the screen from the restart intent and
 * reads the summary. The cache test writes a file into the downloads directory and confirms the
 * clear dialog. It then checks that the file is gone and that the restart keeps the section extra.
 * tearDown waits for both executors and the deferred saves.
 */
package flipboard.activities;

import static flipboard.activities.LoginTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.ListAdapter;
import android.widget.ListView;

import flipboard.app.FlipboardApplication;
import flipboard.io.DownloadManager;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen: a changed setting holds after the screen is made again, and clearing the cache. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@After
	public void tearDown() throws Exception {
		for (ThreadPoolExecutor e : new ThreadPoolExecutor[]{Flap.networkExecutor, FlipboardManager.backgroundExecutor}) {
			await(() -> e.getActiveCount() == 0 && e.getQueue().isEmpty());
		}
		LoginTest.awaitDeferredSaves();
		FlipboardManager.instance = null;
	}

	static SettingsActivity open(Intent intent) {
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		// The fragment added during setup may still be a pending transaction, so this is flushed
		// first; otherwise findFragmentById could return null.
		activity.getFragmentManager().executePendingTransactions();
		return activity;
	}

	static FLPreferenceFragment fragment(SettingsActivity activity) {
		return (FLPreferenceFragment) activity.getFragmentManager().findFragmentById(flipboard.app.R.id.settings_fragment_container);
	}

	/** Clicks the preference's row in the fragment's list, as the user does. */
	static void click(FLPreferenceFragment fragment, String key) {
		Preference pref = fragment.findPreference(key);
		ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
		// The root adapter lists every row of the screen, category headers included, so a list
		// position is an index into this adapter and not into the preference's own category.
		ListAdapter adapter = fragment.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Matches by identity against the Preference object that findPreference returned.
			if (adapter.getItem(i) == pref) {
				list.performItemClick(null, i, 0);
				// Idles the main looper so that a dialog opened by the click is already showing
				// when the caller reads it.
				shadowOf(android.os.Looper.getMainLooper()).idle();
				return;
			}
		}
		// Thrown when the key has no row in the list, for example when the preference is not on
		// the open screen.
		throw new AssertionError("no row for " + key);
	}

	@Test
	public void fontSizeHoldsAfterTheScreenIsMadeAgain() {
		SettingsActivity activity = open(new Intent());
		FLPreferenceFragment fragment = fragment(activity);
		click(fragment, "pref_font_size");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Position 2 of the font-size dialog is "Large". The checks below expect it to be stored
		// as the string "1.15" and applied as a font scale of 1.15.
		dialog.getListView().performItemClick(null, 2, 0);   // "Large"
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("1.15", FlipboardManager.instance.preferences.getString("pref_font_size", null));
		// Compares the floats within 0.001, because fontScale is a float that may not match 1.15f
		// exactly.
		assertEquals(1.15f, FlipboardApplication.instance.getResources().getConfiguration().fontScale, 0.001f);
		// the screen restarts itself to take the new size
		assertTrue(activity.isFinishing());
		// The restart intent that the finishing screen started is passed to open, which rebuilds
		// the screen just as the restart would.
		Intent again = shadowOf(activity).getNextStartedActivity();
		SettingsActivity recreated = open(again);
		Preference pref = fragment(recreated).findPreference("pref_font_size");
		assertEquals("Large", pref.getSummary().toString());
	}

	@Test
	public void clearingTheCacheEmptiesTheDownloads() throws Exception {
		File cached = new File(DownloadManager.instance.downloadsDir, "cached-image");
		// Creates the downloads directory in case it does not exist yet, so the FileOutputStream
		// can be opened.
		cached.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(cached)) {
			// Writes 100 zero bytes. Only the file's existence is checked later.
			out.write(new byte[100]);
		}
		// Opens the screen with pref_section_key 3. The assertion at the end expects this same
		// value on the restart intent.
		SettingsActivity activity = open(new Intent().putExtra("pref_section_key", 3));
		click(fragment(activity), "pref_content_cache_clear");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
		// Runs the clear and the restart that the positive button posts, before their effects are
		// checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(cached.exists());
		assertTrue(activity.isFinishing());
		assertEquals(3, shadowOf(activity).getNextStartedActivity().getIntExtra("pref_section_key", -1));
	}
}
