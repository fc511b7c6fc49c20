/*
 * Robolectric tests that drive the about screen and the problem-report screen against a local
 * StubServer. The first points the app at the server, waits for its config to load, then follows
 * the legal-page links and the bug-report button through the intents they start. The second files
 * a report with a screenshot and reads the created issue back from the server. tearDown leaves the
 * shared executors idle and the manager cleared after each test.
 */
package flipboard.activities;

import static flipboard.activities.LoginTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.io.NetworkManager;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.stubserver.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** About (version, bug-report mail) and reporting a problem to the issue tracker (its stand-in in the local server). */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	/**
	 * Waits until both executors have no running or queued work and deferred saves are done, so
	 * nothing from this test is still running when the shared instance is dropped.
	 */
	@After
	public void tearDown() throws Exception {
		for (ThreadPoolExecutor e : new ThreadPoolExecutor[]{Flap.networkExecutor, FlipboardManager.backgroundExecutor}) {
			await(() -> e.getActiveCount() == 0 && e.getQueue().isEmpty());
		}
		LoginTest.awaitDeferredSaves();
		FlipboardManager.instance = null;
	}

	/**
	 * Depth-first search of the view tree for the first TextView whose text equals text exactly;
	 * returns null when none matches.
	 */
	static View withText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void aboutShowsTheVersionAndMailsABugReport() throws Exception {
		StubServer server = new StubServer(0).start();
		// The base URL is stored before the network refresh below, so the config is read from this
		// server.
		FlipboardManager.instance.preferences.edit().putString("server_baseurl", server.getBaseUrl()).commit();
		NetworkManager.sharedInstance.refreshNetworkStatus();   // the network unpauses as when an activity comes up: the server's config.json is read
		// A non-empty privacy policy URL shows the server's config has been applied.
		await(() -> !FlipboardManager.instance.getSettings().PrivacyPolicyURLString.isEmpty());
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("Version 1.0", about.flipboardVersion.getText().toString());
		// Each legal link must start a VIEW intent whose URL serves a page headed with the link's
		// own text.
		for (String page : new String[]{"Terms of Use", "Privacy Policy"}) {
			withText(about.getWindow().getDecorView(), page).performClick();
			Intent view = shadowOf(about).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertTrue(ServiceAccountsTest.read(view.getDataString()).contains("<h1>" + page + "</h1>"));
		}
		// The bug report goes through a chooser wrapping a multi-attachment send whose streams
		// must include appData.txt.
		withText(about.getWindow().getDecorView(), about.getString(R.string.report_bug)).performClick();
		Intent chooser = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		assertEquals(about.getString(R.string.bug_report_context), mail.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("bug-reports@support.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM).toString().contains("appData.txt"));
		server.stop();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)   // the screen decodes its screenshot
	public void aProblemReportIsFiledWithItsScreenshotAndShowsTheNewIssuesKey() throws Exception {
		StubServer server = new StubServer(0).start();
		try {
			FlipboardManager.instance.preferences.edit().putString("issuetracker_baseurl", server.getBaseUrl()).commit();
			// A 40x30 ARGB PNG written to the cache directory is passed to the screen in the
			// screenshot extra.
			File screenshot = new File(RuntimeEnvironment.getApplication().getCacheDir(), "screenshot.png");
			try (FileOutputStream out = new FileOutputStream(screenshot)) {
				Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportIssueActivity.class).putExtra(ReportIssueActivity.screenshotFileExtra, screenshot);
			ReportIssueActivity activity = Robolectric.buildActivity(ReportIssueActivity.class, intent).setup().get();
			activity.descriptionField.setText("The feed stays empty");
			View send = withText(activity.getWindow().getDecorView(), "Send");
			send.performClick();
			// Idling the main looper lets the toast from the first send appear.
			shadowOf(Looper.getMainLooper()).idle();
			// Sending with no email is refused with the email_missing toast.
			TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.feedback_text);
			assertEquals(activity.getString(R.string.email_missing), toast.getText().toString());

			String email = LoginTest.serverAccount(server, "secret1");   // the tracker knows the server's accounts
			activity.emailField.setText(email);
			send.performClick();
			// The success dialog must name issue AND-1 and the reporter's email.
			String created = "Created issue with id AND-1 as user " + email;
			// Polls until the latest dialog contains that text, then returns the dialog.
			Dialog success = await(() -> LoginTest.texts(ShadowDialog.getLatestDialog()).contains(created) ? ShadowDialog.getLatestDialog() : null);
			assertTrue(success.isShowing());
			// Reads the issue back over the server's REST path and checks its description,
			// reporter name and screenshot attachment.
			try (InputStream in = new URL(server.getBaseUrl() + "/rest/api/2/issue/AND-1").openStream()) {
				String issue = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				assertTrue(issue, issue.contains("The feed stays empty") && issue.contains("\"reporter\":{\"name\":\"" + email) && issue.contains("\"filename\":\"screenshot.png\""));
			}
		} finally {
			// Stops the server even when an assertion fails.
			server.stop();
		}
	}
}
