/*
 * Drives an author mute end to end against a local stub server. Each test first signs in through
 * signIn, which logs in with a fresh server account, follows one topic and waits until the server
 * reports a stored user state. The test mutes an author from a hand-built status item and polls
 * serverData until the server lists that author. It then opens the muted-sources screen, unchecks
 * the author's row and pauses the activity so the change goes back to the server. tearDown drains
 * both executors before dropping the manager singleton.
 */
package flipboard.activities;

import static flipboard.activities.LoginTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.ListView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.stubserver.StubServer;
import flipboard.usage.UsageEvent;

import java.net.URL;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Muting an author from an item and unmuting it on the muted-sources screen; the server's user state follows. */
@RunWith(RobolectricTestRunner.class)
public class MuteTest {
	static StubServer server;
	FlipboardManager fm;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the server take any free port, so every URL is built from getBaseUrl rather
		// than a fixed address.
		server = new StubServer(0).start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Signs in and follows a topic: the app pushes its state only when it holds more than the cover. */
	static FlipboardManager signIn() throws Exception {
		FlipboardManager fm = FlipboardManager.instance;
		// Written before logging in so the login and every later request go to the stub server;
		// commit writes it synchronously.
		fm.preferences.edit().putString("server_baseurl", server.getBaseUrl()).commit();
		String email = LoginTest.serverAccount(server, "secret1");
		AtomicReference<Object> reply = new AtomicReference<>();
		// The callback only records the message; await polls the reference until it is non-null,
		// and its text must then be SUCCEEDED.
		fm.loginWithCredentials(email, "secret1", false, (m, message, arg) -> reply.set(message));
		assertEquals("SUCCEEDED", await(reply::get).toString());
		// The follow runs on the manager's background thread; the test waits on the server, not on
		// the thread, until getState returns a "state" field.
		fm.runInBackground("follow", () -> fm.user.followSection(new Section("auth/flipboard/topic/science", "science", "flipboard", null, false), UsageEvent.FollowFrom.topic_picker));
		await(() -> serverState(fm).has("state"));
		return fm;
	}

	/** The user state as the server keeps it. */
	static JsonNode serverState(FlipboardManager fm) throws Exception {
		String uid = fm.user.uid;
		// The uid goes both in the path and in the userid parameter. Each call is a new HTTP
		// fetch, so polling sees fresh data.
		return new ObjectMapper().readTree(new URL(server.getBaseUrl() + "/v1/social/getState/" + uid + "?userid=" + uid + "&type=user"));
	}

	static JsonNode serverData(FlipboardManager fm) throws Exception {
		// path yields a missing node instead of null when a level is absent, so
		// mutedAuthors.size() reads 0 before any author is stored.
		return serverState(fm).path("state").path("data");
	}

	@Before
	public void setUp() throws Exception {
		fm = signIn();
	}

	@After
	public void tearDown() throws Exception {
		// Both executors must be idle with empty queues, or a queued push could still run after
		// the manager is cleared.
		for (ThreadPoolExecutor e : new ThreadPoolExecutor[]{Flap.networkExecutor, FlipboardManager.backgroundExecutor}) {
			await(() -> e.getActiveCount() == 0 && e.getQueue().isEmpty());
		}
		FlipboardManager.instance = null;
	}

	@Test
	public void muteAnAuthorThenUnmuteItOnTheMutedSourcesScreen() throws Exception {
		FeedItem item = new FeedItem();
		item.type = "status";
		item.service = "flipboard";
		item.userid = "4711";
		item.authorUsername = "jdoe";
		item.authorDisplayName = "Jane Doe";
		// The mute is checked only through the server, which must end up holding exactly one muted
		// author with the item's username.
		fm.user.muteAuthor(item, null);
		await(() -> serverData(fm).path("mutedAuthors").size() == 1);
		assertEquals("jdoe", serverData(fm).path("mutedAuthors").get(0).path("authorUsername").asText());

		ActivityController<MuteActivity> controller = Robolectric.buildActivity(MuteActivity.class).setup();
		MuteActivity activity = controller.get();
		ListView list = (ListView) activity.findViewById(R.id.share_to_list);
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		// a header, then the author's row
		assertEquals(2, list.getAdapter().getCount());
		// Position 1 skips the header; a null convertView makes the adapter build a fresh row.
		android.view.View row = list.getAdapter().getView(1, null, list);
		assertEquals("Jane Doe", ((android.widget.TextView) row.findViewById(R.id.source_name)).getText().toString());
		CheckBox box = (CheckBox) row.findViewById(R.id.checkBox);
		// Checked because the author is muted; the click unchecks it.
		assertTrue(box.isChecked());
		box.performClick();
		// Pausing is the step after which the unmute must reach the server. Both the server and
		// the local copy of the user state must then list no muted authors.
		controller.pause();
		await(() -> serverData(fm).path("mutedAuthors").size() == 0);
		assertEquals(0, fm.user.copyUserState().state.data.mutedAuthors.size());
	}
}
