/*
 * Exercises three service-account flows against the stub server after a shared sign-in. signIn
 * logs in, then refreshes the network status so the service list is fetched, and waits until a
 * known service appears. One test fills the app's own log-in form and checks the new account both
 * locally and in the server's userInfo. Another connects a read-later account through a web log-in
 * page and signs out of it through its management screen. The third reads an authorization link
 * from the server's login page and feeds it back as a scanner result. tearDown drains both
 * executors and the deferred saves before dropping the manager.
 */
package flipboard.activities;

import static flipboard.activities.AccountProfileTest.submitForm;
import static flipboard.activities.LoginTest.await;
import static flipboard.activities.LoginTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.io.NetworkManager;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.stubserver.StubServer;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A service's native log-in form, read-later accounts and their sign-out, and a web log-in authorized by QR code. */
@RunWith(RobolectricTestRunner.class)
public class ServiceAccountsTest {
	static StubServer server;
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
	public void signIn() throws Exception {
		fm = FlipboardManager.instance;
		fm.preferences.edit().putString("server_baseurl", server.getBaseUrl()).commit();
		String email = LoginTest.serverAccount(server, "secret1");
		AtomicReference<Object> reply = new AtomicReference<>();
		fm.loginWithCredentials(email, "secret1", false, (m, message, arg) -> reply.set(message));
		assertEquals("SUCCEEDED", await(reply::get).toString());
		// the network unpauses as when an activity comes up, and the watched services.json is fetched from the local server
		NetworkManager.sharedInstance.refreshNetworkStatus();
		// Waiting for a listed service means the service list is loaded before any test looks
		// services up.
		await(() -> fm.hasService("flickr"));
	}

	@After
	public void tearDown() throws Exception {
		for (ThreadPoolExecutor e : new ThreadPoolExecutor[]{Flap.networkExecutor, FlipboardManager.backgroundExecutor}) {
			await(() -> e.getActiveCount() == 0 && e.getQueue().isEmpty());
		}
		// Deferred saves are awaited after the executors, so none still writes once the instance
		// is cleared.
		LoginTest.awaitDeferredSaves();
		FlipboardManager.instance = null;
	}

	/**
	 * Reads the whole body as UTF-8 in one fetch; try-with-resources closes the stream even when
	 * reading fails.
	 */
	static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** A read-later account connected through its web log-in page, as ReadLaterActivity starts it. */
	public static void connectReadLater(FlipboardManager fm) throws Exception {
		// The service list is refreshed and awaited again, since a caller may run this before the
		// read-later service is known.
		NetworkManager.sharedInstance.refreshNetworkStatus();
		await(() -> fm.hasService("pocket"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceLoginActivity.class).putExtra("service", "pocket").putExtra("viewSectionAfterSuccess", false);
		ServiceLoginActivity login = Robolectric.buildActivity(ServiceLoginActivity.class, intent).setup().get();
		WebView web = login.findViewById(R.id.login_webview);
		// The link that submitForm returns for the loaded page and form body is handed to the web
		// client, which must claim it by returning true. The account then arrives asynchronously.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, submitForm(shadowOf(web).getLastLoadedUrl(), "username=annsaves&password=pw")));
		await(() -> fm.user.getAccount("pocket") != null);
	}

	static Dialog dialogWith(String text) throws Exception {
		// Returns the first shown dialog whose texts include the string; orElse(null) keeps await
		// polling until such a dialog appears.
		return await(() -> ShadowDialog.getShownDialogs().stream().filter(d -> texts(d).contains(text)).findFirst().orElse(null));
	}

	@Test
	public void connectANativeModeServiceThroughTheAppsOwnForm() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceLoginActivity.class).putExtra("service", "flickr");
		ServiceLoginActivity login = Robolectric.buildActivity(ServiceLoginActivity.class, intent).setup().get();
		assertEquals("Flickr", ((TextView) login.findViewById(R.id.service_name)).getText().toString());
		((TextView) login.findViewById(R.id.username_field)).setText("annphotos");
		// With only the username typed, submit stays disabled; it is clicked once the password is
		// set too.
		assertFalse(login.findViewById(R.id.submit_button).isEnabled());
		((TextView) login.findViewById(R.id.password_field)).setText("pw");
		login.findViewById(R.id.submit_button).performClick();
		await(() -> fm.user.getAccount("flickr") != null);
		// The screen name must be the username typed into the form.
		assertEquals("annphotos", fm.user.getAccount("flickr").userService.screenname);
		await(login::isFinishing);
		// The activity must finish with RESULT_OK, and the server's userInfo must name the new
		// account.
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(read(fm.buildUrl("/v1/flipboard/userInfo", fm.user)).contains("annphotos"));
	}

	@Test
	public void connectAReadLaterServiceThenSignOutOfIt() throws Exception {
		ReadLaterActivity readLater = Robolectric.buildActivity(ReadLaterActivity.class).setup().get();
		ListView list = readLater.findViewById(R.id.share_to_list);
		// Only one read-later service is listed. Without an account, clicking its row opens the
		// log-in for a result.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Pocket", ((ReadLaterActivity$Service) list.getAdapter().getItem(0)).name);
		shadowOf(list).performItemClick(0);
		Intent open = shadowOf(readLater).getNextStartedActivityForResult().intent;
		ServiceLoginActivity login = Robolectric.buildActivity(ServiceLoginActivity.class, open).setup().get();
		WebView web = login.findViewById(R.id.login_webview);
		String link = submitForm(shadowOf(web).getLastLoadedUrl(), "username=annsaves&password=pw");
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
		await(() -> fm.user.getAccount("pocket") != null);
		assertTrue(fm.user.getAccount("pocket").meta.isReadLaterService);
		await(login::isFinishing);
		// The log-in's result is handed back to the list activity by hand before its row is
		// clicked again.
		shadowOf(readLater).receiveResult(open, shadowOf(login).getResultCode(), null);

		shadowOf(list).performItemClick(0);
		// With the account connected, the same row now opens the sign-out screen and passes the
		// account's username.
		Intent manage = shadowOf(readLater).getNextStartedActivityForResult().intent;
		assertEquals("annsaves", manage.getStringExtra("account_username"));
		ReadLaterSignOutActivity signOut = Robolectric.buildActivity(ReadLaterSignOutActivity.class, manage).setup().get();
		// signOut is called with a null view and shows a confirmation dialog; its positive button
		// performs the sign-out.
		signOut.signOut(null);
		((AlertDialog) dialogWith("Sign out of Pocket?")).getButton(Dialog.BUTTON_POSITIVE).performClick();
		await(() -> fm.user.getAccount("pocket") == null);
		String userInfo = fm.buildUrl("/v1/flipboard/userInfo", fm.user);
		// Polls until the server's userInfo no longer names the account, after the local account
		// is already gone.
		await(() -> !read(userInfo).contains("annsaves"));
	}

	@Test
	public void authorizeAWebLogInByQrCode() throws Exception {
		// The pattern stops at a quote or an angle bracket, so group() is the whole link as
		// embedded in the page.
		Matcher code = Pattern.compile("flipboard://authorize\\?token=[^\"<]+").matcher(read(server.getBaseUrl() + "/login"));
		assertTrue(code.find());
		// the scanner app is outside the app: one is installed, and its answer comes back as an activity result
		ComponentName scanner = new ComponentName("com.google.zxing.client.android", "com.google.zxing.client.android.CaptureActivity");
		// A scanner activity and its SCAN intent filter are registered with the shadow package
		// manager, so the app finds a scanner to start.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(scanner);
		IntentFilter scan = new IntentFilter("com.google.zxing.client.android.SCAN");
		scan.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(scanner, scan);

		await(() -> fm.getSettings().EnableAuthorizationCodeCapture);   // the server's config.json offers the settings entry
		SettingsActivity settings = SettingsTest.open(new Intent());
		SettingsTest.click(SettingsTest.fragment(settings), "pref_authorize_web_login");
		Intent open = shadowOf(settings).getNextStartedActivity();
		GenericFragmentActivity activity = Robolectric.buildActivity(GenericFragmentActivity.class, open).setup().get();
		activity.findViewById(R.id.scan_qr_code_button).performClick();
		// The scan must be started for a result and aimed at the scanner package; the reply
		// carries the link in the SCAN_RESULT extra.
		Intent scanning = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("com.google.zxing.client.android", scanning.getPackage());
		shadowOf(activity).receiveResult(scanning, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code.group()));
		// Used only to wait for the success dialog, failing if it never shows.
		dialogWith(activity.getString(R.string.authorize_succeeded));
		// The token is everything after the first '=', so a link ending "?token=abc" gives "abc".
		// Loading /login with it must then show the user as signed in.
		String token = code.group().substring(code.group().indexOf('=') + 1);
		assertTrue(read(server.getBaseUrl() + "/login?token=" + token).contains("Signed in as Ann Reader"));
	}
}
