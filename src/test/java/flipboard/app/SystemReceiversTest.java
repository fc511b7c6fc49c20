/*
 * Tests two broadcast receivers, started by explicit component intents, against a local
 * StubServer. The briefing test creates an account and sends the refresh broadcast. It then starts
 * AboutActivity, because the token is only fetched once the user is in the app. It waits for an
 * access token and checks through the server's convertToken endpoint that the token maps back to
 * the user's uid. The sstream test makes a partner account and an API token directly over HTTP. It
 * then broadcasts the token and waits until the app's user takes on that uid.
 */
package flipboard.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import flipboard.activities.AboutActivity;
import flipboard.activities.LoginTest;
import flipboard.briefing.BriefingRefreshTokenReceiver;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager$CreateAccountMessage;
import flipboard.sstream.SstreamBroadcastReceiver;
import flipboard.stubserver.StubServer;

import java.net.URL;
import java.util.concurrent.Callable;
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
import org.robolectric.RuntimeEnvironment;

/** Receivers that partner apps start through the manifest: briefing token refresh and account sync. */
@RunWith(RobolectricTestRunner.class)
public class SystemReceiversTest {
	/**
	 * One server for the whole class, started before the first test and stopped after the last.
	 */
	static StubServer server;
	Application app;
	FlipboardManager fm;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new StubServer(0).start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void pointAppAtServer() {
		app = RuntimeEnvironment.getApplication();
		fm = FlipboardManager.instance;
		// commit is synchronous, so requests made during the test go to the stub server.
		fm.preferences.edit().putString("server_baseurl", server.getBaseUrl()).commit();
	}

	@After
	public void tearDown() throws Exception {
		for (ThreadPoolExecutor e : new ThreadPoolExecutor[]{Flap.networkExecutor, FlipboardManager.backgroundExecutor}) {
			await(() -> e.getActiveCount() == 0 && e.getQueue().isEmpty());
		}
		// Waits for the background executors and the deferred saves to finish before the manager
		// is dropped, so no work from this test is left running.
		LoginTest.awaitDeferredSaves();
		FlipboardManager.instance = null;
	}

	/**
	 * Polls for up to 20 seconds, every 20 ms, and idles the main looper first so posted callbacks
	 * run. A null or Boolean.FALSE result means not ready; any other value is returned. On timeout
	 * it throws AssertionError.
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

	static JsonNode get(String path) throws Exception {
		// Reads the JSON reply from a path on the stub server with Jackson, blocking the test
		// thread until it arrives.
		return new ObjectMapper().readTree(new URL(server.getBaseUrl() + path));
	}

	@Test
	public void briefingRefreshGetsAnApiTokenForTheSignedInUser() throws Exception {
		AtomicReference<Object> reply = new AtomicReference<>();
		fm.createAccount("briefer@mail.example", "secret", "briefer@mail.example", "Bri", null, null, (m, message, arg) -> reply.set(message));
		assertEquals(FlipboardManager$CreateAccountMessage.SUCCEEDED, await(reply::get));

		// The explicit ComponentName sends the broadcast straight to the receiver class, as a
		// partner app's intent would.
		app.sendBroadcast(new Intent().setComponent(new ComponentName(app, BriefingRefreshTokenReceiver.class)));
		// in the background the app fetches nothing; the token comes once the user is back in the app
		Robolectric.buildActivity(AboutActivity.class).setup();
		// fm.accessToken stays null until the token arrives, which keeps await polling.
		String token = await(() -> fm.accessToken);
		assertNotNull(fm.refreshToken);
		// the partner app that gets this token can turn it back into the account
		assertEquals(fm.user.uid, get("/v1/users/convertToken?token=" + token).get("userid").asText());
	}

	@Test
	public void sstreamTokenSignsTheAppIntoThePartnersAccount() throws Exception {
		// Creates the partner account on the server directly, so the app itself is not signed in
		// to it.
		String uid = get("/v1/flipboard/create?username=partner&password=secret&realName=Pat").get("userid").asText();
		String token = get("/v1/users/getApiToken/" + uid + "?userid=" + uid + "&client_id=local-briefing").get("access_token").asText();

		app.sendBroadcast(new Intent().setComponent(new ComponentName(app, SstreamBroadcastReceiver.class)).putExtra("oauth_token", token));
		// uid.equals returns false while the app's user is null or has another uid, so await keeps
		// polling until the sign-in completes.
		await(() -> uid.equals(fm.user.uid));
	}
}
