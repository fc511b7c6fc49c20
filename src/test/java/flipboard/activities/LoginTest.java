/*
 * Signs in through the sign-in screen against a StubServer shared by the class. Before each test,
 * FlipboardManager's preferences are pointed at the server, and serverAccount creates accounts on
 * the server over HTTP. typeAndSignIn fills the form and taps the button; tests then check the
 * started intent, the error dialog's texts, the flipboard account on the user, or the help page.
 * tearDown waits for both executors to go idle and for deferred saves before clearing the manager.
 * await, awaitDeferredSaves, serverAccount and texts are also used by the package's other test
 * classes.
 */
package flipboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.io.NetworkManager;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.stubserver.StubServer;
import flipboard.util.ProcrastinatingTimerTask;

import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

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

/** Signing in from the sign-in screen against the local StubServer, and the stand-in sign-in buttons. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	static StubServer server;
	static int accounts;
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
		fm = FlipboardManager.instance;
		fm.preferences.edit().putString("server_baseurl", server.getBaseUrl()).commit();
	}

	@After
	public void tearDown() throws Exception {
		// Both executors must have no running and no queued task, so work started by this test
		// does not finish after the manager is cleared.
		for (ThreadPoolExecutor e : new ThreadPoolExecutor[]{Flap.networkExecutor, FlipboardManager.backgroundExecutor}) {
			await(() -> e.getActiveCount() == 0 && e.getQueue().isEmpty());
		}
		awaitDeferredSaves();
		FlipboardManager.instance = null;
	}

	/**
	 * Polls every 20 ms for up to 20 s, idling the main looper before each check. A non-null
	 * result other than Boolean.FALSE is returned; anything else keeps waiting.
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

	/**
	 * Lets the deferred saves that are pending now run: the user's state push (5 s after a change), then the saves of
	 * sections and accounts. One that meets no manager stops the shared timer that the class's next tests save with.
	 */
	public static void awaitDeferredSaves() throws Exception {
		User user = FlipboardManager.instance.user;
		// Reads the private syncTask field by reflection; with no user or no pending push, only
		// the second wait below runs.
		Field pending = User.class.getDeclaredField("syncTask");
		pending.setAccessible(true);
		TimerTask push = user == null ? null : (TimerTask) pending.get(user);
		if (push != null) {
			CountDownLatch pushed = new CountDownLatch(1);
			// Schedules a marker on the same timer 1 ms after the push is due, or at once if that
			// time has passed; a push due in 3000 ms gets a marker at 3001 ms. Timer runs its
			// tasks one at a time, so the marker fires only after the push has run.
			user.manager.sharedTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					pushed.countDown();
				}
			}, Math.max(0, push.scheduledExecutionTime() + 1 - System.currentTimeMillis()));
			// Waits up to 10 s; the result of await is not checked, so a timeout goes on silently.
			pushed.await(10, TimeUnit.SECONDS);
		}
		CountDownLatch saved = new CountDownLatch(1);
		// A new task postponed now; its latch counts down when its delayed run fires. At most 5 s
		// are waited, and again the result is not checked.
		new ProcrastinatingTimerTask() {
			@Override
			public void onDelayedRun() {
				saved.countDown();
			}
		}.postpone();
		saved.await(5, TimeUnit.SECONDS);
	}

	/** An account made on the server directly, as another device would. */
	static String serverAccount(StubServer server, String password) throws Exception {
		String email = "reader" + (++accounts) + "@mail.example";
		// Calls the server's create endpoint. The email is URL-encoded but the password is
		// appended as given, so callers pass plain passwords; Ann+Reader decodes to the name that
		// a test checks.
		new URL(server.getBaseUrl() + "/v1/flipboard/create?username=" + URLEncoder.encode(email, "UTF-8")
				+ "&password=" + password + "&realName=Ann+Reader").openStream().close();
		return email;
	}

	static void texts(View view, List<String> out) {
		// Adds each TextView's text in depth-first tree order, including buttons and other
		// TextView subclasses.
		if (view instanceof TextView) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	static List<String> texts(Dialog dialog) {
		List<String> out = new ArrayList<>();
		texts(dialog.getWindow().getDecorView(), out);
		return out;
	}

	LoginActivity typeAndSignIn(String email, String password) {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The button must start disabled while the fields are empty, and become enabled once both
		// have text.
		assertFalse(activity.loginButton.isEnabled());
		((TextView) activity.findViewById(R.id.email_field)).setText(email);
		((TextView) activity.findViewById(R.id.password_field)).setText(password);
		assertTrue(activity.loginButton.isEnabled());
		activity.loginButton.performClick();
		return activity;
	}

	@Test
	public void signInWithPasswordOpensTheApp() throws Exception {
		String email = serverAccount(server, "secret1");
		LoginActivity activity = typeAndSignIn(email, "secret1");
		// The screen finishes on success; the next intent must target the launch activity's
		// component.
		await(activity::isFinishing);
		assertNotNull(fm.user.getAccount("flipboard"));
		assertEquals("Ann Reader", fm.user.getAccount("flipboard").getName());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(LaunchActivity.createLaunchIntent(activity).getComponent(), next.getComponent());
	}

	@Test
	public void wrongPasswordIsRefusedWithTheAppsMessage() throws Exception {
		String email = serverAccount(server, "secret1");
		LoginActivity activity = typeAndSignIn(email, "wrong-one");
		// The error dialog is the latest one shown; its texts hold both the title and the message.
		Dialog dialog = await(ShadowDialog::getLatestDialog);
		List<String> texts = texts(dialog);
		assertTrue(texts.toString(), texts.contains(activity.getString(R.string.dialog_error_title_signin)));
		assertTrue(texts.toString(), texts.contains(activity.getString(R.string.login_wrong_credentials)));
		assertFalse(activity.isFinishing());
		assertNull(fm.user.getAccount("flipboard"));
	}

	@Test
	public void serviceButtonsRunOnTheirStandInsAndSignNobodyIn() throws Exception {
		for (String app : new String[]{"com.google.android.gms", "com.facebook.katana"}) {
			android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
			info.packageName = app;
			// Registers package info for both apps, so the device seems to have them when their
			// buttons are tapped.
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		}
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		activity.findViewById(R.id.login_google_signin).performClick();
		List<String> texts = texts(await(ShadowDialog::getLatestDialog));
		assertTrue(texts.toString(), texts.contains("No Google account on this device"));
		activity.findViewById(R.id.login_facebook_signin).performClick();
		activity.findViewById(R.id.login_twitter_signin).performClick();
		// The result of request code 100 leads to an activity in the com.osp.app.signin package
		// being started.
		activity.onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("is_agree_to_disclaimer", true));
		assertEquals("com.osp.app.signin", shadowOf(activity).getNextStartedActivity().getPackage());
		shadowOf(Looper.getMainLooper()).idle();
		// After all three buttons, the screen stays open and no flipboard account exists.
		assertFalse(activity.isFinishing());
		assertNull(fm.user.getAccount("flipboard"));
	}

	/** The sign-in screen's forgotten-password link opens the server's account help page in the app's web view. */
	@Test
	public void forgotPasswordLinkOpensTheAccountHelpPage() throws Exception {
		NetworkManager.sharedInstance.refreshNetworkStatus();   // the network unpauses as when an activity comes up: the server's config.json is read
		// AccountHelpURLString is a String, so await returns as soon as it is non-null.
		await(() -> fm.getSettings().AccountHelpURLString);
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		TextView link = activity.findViewById(R.id.forgot_password_link);
		for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {   // a tap on the link's text
			// Both events land 4 px inside the padding, so the point falls on the text rather than
			// on padding.
			MotionEvent touch = MotionEvent.obtain(0, 0, action, link.getTotalPaddingLeft() + 4, link.getTotalPaddingTop() + 4, 0);
			link.dispatchTouchEvent(touch);
			touch.recycle();
		}
		Intent open = shadowOf(activity).getNextStartedActivity();
		String url = open.getStringExtra("detail_open_url");
		// startsWith allows a query string after the help page's path.
		assertTrue(url, url.startsWith(server.getBaseUrl() + "/v1/static/accountHelp.html"));
		DetailActivity detail = Robolectric.buildActivity(DetailActivityStayOnRotation.class, open).setup().get();
		assertFalse(detail.isFinishing());
		// The page is fetched separately to confirm that its content is the help page.
		assertTrue(DetailItemTest.fetch(url).contains("Account help"));
	}
}
