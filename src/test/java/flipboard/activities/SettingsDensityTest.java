/*
 * Signs in against a local StubServer, opens the density settings screen for the user's cover
 * section's table-of-contents section, and picks large images in the app-wide density row. It then
 * checks that the choice reaches three places: the local user state, the row's subtitle, and the
 * copy the server keeps. The server is held in MuteTest's static field. It is started once for the
 * class and stopped after it. tearDown lets both executors drain before it drops the manager.
 */
package flipboard.activities;

import static flipboard.activities.LoginTest.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import flipboard.app.R;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.stubserver.StubServer;

import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Setting the display density for the whole app: the choice goes into the user state the server keeps. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDensityTest {

	@BeforeClass
	public static void startServer() throws Exception {
		MuteTest.server = new StubServer(0).start();
	}

	@AfterClass
	public static void stopServer() {
		MuteTest.server.stop();
	}

	@After
	public void tearDown() throws Exception {
		for (ThreadPoolExecutor e : new ThreadPoolExecutor[]{Flap.networkExecutor, FlipboardManager.backgroundExecutor}) {
			// Waits until the executor has no running task and an empty queue, so no network or
			// background work from this test is still running when the manager is cleared.
			await(() -> e.getActiveCount() == 0 && e.getQueue().isEmpty());
		}
		FlipboardManager.instance = null;
	}

	@Test
	public void densityChoiceIsPushedToTheServer() throws Exception {
		FlipboardManager fm = MuteTest.signIn();
		// The "sid" extra names the section the screen opens for: the remote id of the cover
		// section's table-of-contents section.
		Intent intent = new Intent().putExtra("sid", fm.user.coverSection.tocSection.remoteid);
		SettingsDensityActivity activity = Robolectric.buildActivity(SettingsDensityActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.settings_lv);
		// Checks the starting subtitle of row 1, so the later subtitle assertion shows a real
		// change.
		assertEquals(activity.getString(R.string.section_density_dense), activity.adapter.getRowItem(1).getSubtitle());
		list.performItemClick(null, 1, 0);   // the app-wide density row
		// Runs the posted main-thread work, so the dialog fragment has been added before it is
		// looked up by its tag.
		shadowOf(Looper.getMainLooper()).idle();
		FLAlertDialogFragment dialog = (FLAlertDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("display_options");
		((AlertDialog) dialog.getDialog()).getListView().performItemClick(null, 1, 0);   // large images
		shadowOf(Looper.getMainLooper()).idle();
		// The local user state changes at once, while the server copy is checked with await,
		// because the push to the server happens asynchronously.
		assertEquals(Section.lowDensityType, fm.user.copyUserState().state.data.prominenceOverrideType);
		assertEquals(activity.getString(R.string.section_density_large), activity.adapter.getRowItem(1).getSubtitle());
		await(() -> Section.lowDensityType.equals(MuteTest.serverData(fm).path("prominenceOverrideType").asText()));
	}
}
