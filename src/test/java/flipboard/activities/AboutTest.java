package flipboard.activities;

import static flipboard.activities.LoginTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.okhttp.Interceptor;

import flipboard.app.R;
import flipboard.io.NetworkManager;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.stubserver.StubServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** About (version, bug-report mail) and reporting a problem as far as the issue tracker, which is not served here. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	@After
	public void tearDown() throws Exception {
		for (ThreadPoolExecutor e : new ThreadPoolExecutor[]{Flap.networkExecutor, FlipboardManager.backgroundExecutor}) {
			await(() -> e.getActiveCount() == 0 && e.getQueue().isEmpty());
		}
		FlipboardManager.instance = null;
	}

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
		FlipboardManager.instance.preferences.edit().putString("server_baseurl", server.getBaseUrl()).commit();
		NetworkManager.sharedInstance.refreshNetworkStatus();   // the network unpauses as when an activity comes up: the server's config.json is read
		await(() -> !FlipboardManager.instance.getSettings().PrivacyPolicyURLString.isEmpty());
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("Version 1.0", about.flipboardVersion.getText().toString());
		for (String page : new String[]{"Terms of Use", "Privacy Policy"}) {
			withText(about.getWindow().getDecorView(), page).performClick();
			Intent view = shadowOf(about).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertTrue(ServiceAccountsTest.read(view.getDataString()).contains("<h1>" + page + "</h1>"));
		}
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
	public void problemReportGoesToTheIssueTrackerWithTheDescription() throws Exception {
		List<String> sent = new ArrayList<>();
		// the issue tracker is not served here: the test sees what the app sends it and refuses it
		NetworkManager.sharedInstance.httpClient.interceptors().add((Interceptor) chain -> {
			okio.Buffer body = new okio.Buffer();
			if (chain.request().body() != null) {
				chain.request().body().writeTo(body);
			}
			sent.add(chain.request().urlString() + " " + body.readUtf8());
			throw new IOException("not served here");
		});
		ReportIssueActivity activity = Robolectric.buildActivity(ReportIssueActivity.class).setup().get();
		activity.descriptionField.setText("The feed stays empty");
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.send_report));
		shadowOf(Looper.getMainLooper()).idle();
		TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.feedback_text);
		assertEquals(activity.getString(R.string.email_missing), toast.getText().toString());
		assertTrue(sent.isEmpty());

		activity.emailField.setText("ann@mail.example");
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.send_report));
		AlertDialog result = await(() -> activity.resultDialog.isShowing() ? activity.resultDialog : null);
		assertTrue(LoginTest.texts(result).toString(), LoginTest.texts(result).contains("Could not create the issue: not served here"));
		assertEquals(2, sent.size());
		assertTrue(sent.get(0), sent.get(0).contains("user/search?username=ann%40mail.example"));
		assertTrue(sent.get(1), sent.get(1).contains("/issue ") && sent.get(1).contains("The feed stays empty"));
		assertTrue(activity.prefs.getStringSet("report_issue_previously_email", null).contains("ann@mail.example"));
	}
}
