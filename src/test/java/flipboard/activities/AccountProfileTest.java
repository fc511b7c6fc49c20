/*
 * Drives the account screens under Robolectric against a StubServer that the whole class shares.
 * Before each test the app's base URL is pointed at that server and the test signs in to an
 * account the server holds, then waits for the sign-in reply, the first user-state sync and both
 * executors to drain. Each test then clicks views and dialog buttons and polls with
 * LoginTest.await until the user state, the activity or the server shows the change. After each
 * test it waits again for background work and deferred saves, then clears the FlipboardManager
 * instance. takePhoto plays the camera's part and submitForm plays the web view engine's part, so
 * no real device component is needed.
 */
package flipboard.activities;

import static flipboard.activities.LoginTest.await;
import static flipboard.activities.LoginTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;


import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.io.BitmapManager$Handle;
import flipboard.io.Download$Status;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.stubserver.StubServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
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
import org.robolectric.android.controller.ActivityController;

/** The signed-in user's profile, editing it, and signing out of the app, against the local StubServer. */
@RunWith(RobolectricTestRunner.class)
public class AccountProfileTest {
	/**
	 * Static so that one server, started once in startServer, answers every test of the class.
	 */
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
		// commit writes the preference at once, before any request of the sign-in reads the base
		// URL.
		fm.preferences.edit().putString("server_baseurl", server.getBaseUrl()).commit();
		// The email of a server-side account whose password is secret1; the same password is used
		// for the login below.
		String email = LoginTest.serverAccount(server, "secret1");
		AtomicReference<Object> reply = new AtomicReference<>();
		// The callback only records the message. await polls until it is non-null, and it is
		// compared as a string.
		fm.loginWithCredentials(email, "secret1", false, (m, message, arg) -> reply.set(message));
		assertEquals("SUCCEEDED", await(reply::get).toString());
		await(fm.user::hasUserState);   // the sign-in's first sync of the user state ends before the test edits the account
		// Requests that the sign-in queued finish here, so they can't race with what the test does
		// next.
		awaitBackground();
	}

	/**
	 * Polls each executor in turn, network first, until none of its threads is busy and its queue
	 * is empty.
	 */
	static void awaitBackground() throws Exception {
		for (ThreadPoolExecutor e : new ThreadPoolExecutor[]{Flap.networkExecutor, FlipboardManager.backgroundExecutor}) {
			await(() -> e.getActiveCount() == 0 && e.getQueue().isEmpty());
		}
	}

	@After
	public void tearDown() throws Exception {
		// Background work ends first, so no task reaches the manager after the instance is cleared
		// below.
		awaitBackground();
		LoginTest.awaitDeferredSaves();
		FlipboardManager.instance = null;
	}

	/**
	 * Gathers the texts LoginTest.texts finds under the window's decor view, for a contains check
	 * and a readable failure message.
	 */
	static List<String> screenTexts(Activity activity) {
		List<String> out = new ArrayList<>();
		texts(activity.getWindow().getDecorView(), out);
		return out;
	}

	@Test
	public void profileShowsTheUsersName() {
		Activity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		List<String> texts = screenTexts(profile);
		// The list itself is the failure message, so a miss shows what the screen held instead.
		assertTrue(texts.toString(), texts.contains("Ann Reader"));
	}

	@Test
	public void anAccountCreatedFromTheSignedOutProfileIsShownWhenTheProfileComesBack() throws Exception {
		// Opening LogOutActivity shows its "sign_out" confirm dialog; its positive button starts
		// the sign-out.
		LogOutActivity logOut = Robolectric.buildActivity(LogOutActivity.class).setup().get();
		FLAlertDialogFragment dialog = (FLAlertDialogFragment) logOut.getSupportFragmentManager().findFragmentByTag("sign_out");
		((android.app.AlertDialog) dialog.getDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
		// The sign-out runs asynchronously, so the test polls until the flipboard account is gone.
		await(() -> fm.user.getAccount("flipboard") == null);
		ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class).setup();
		ProfileActivity profile = controller.get();
		profile.findViewById(R.id.create_account).performClick();
		// The intent the create-account button started is reused to build the sign-up screen.
		Intent open = shadowOf(profile).getNextStartedActivity();
		controller.pause().stop();   // the sign-up screen covers the profile
		CreateAccountActivity create = Robolectric.buildActivity(CreateAccountActivity.class, open).setup().get();
		create.nameField.setText("Ann Newcomer");
		create.emailField.setText("ann.newcomer@mail.example");
		create.passwordField.setText("secret1");
		// All three fields are filled at this point, so the button must be enabled.
		assertTrue(create.signUpButton.isEnabled());
		create.signUpButton.performClick();
		await(create::isFinishing);
		// Restart then resume is the path the profile takes when the sign-up screen closes; this
		// is where the new account must show up.
		controller.restart().resume();
		// The refresh can land after resume, so the test polls until the create-account button has
		// left the layout.
		await(() -> profile.findViewById(R.id.create_account) == null);
		List<String> texts = screenTexts(profile);
		assertTrue(texts.toString(), texts.contains("Ann Newcomer"));
	}

	@Test
	public void updateAccountSavesTheNewName() throws Exception {
		UpdateAccountActivity activity = Robolectric.buildActivity(UpdateAccountActivity.class).setup().get();
		assertEquals("Ann Reader", activity.nameField.getText().toString());
		// An empty name must be refused: the error view shows field_required and nothing is saved.
		activity.nameField.setText("");
		activity.findViewById(R.id.create_button).performClick();
		assertEquals(View.VISIBLE, activity.nameError.getVisibility());
		assertEquals(activity.getString(R.string.field_required), activity.nameError.getText().toString());

		activity.nameField.setText("Ann B. Reader");
		activity.findViewById(R.id.create_button).performClick();
		await(activity::isFinishing);
		// Only the valid name finishes the screen, with RESULT_OK, and the account's name changes.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("Ann B. Reader", fm.user.getAccount("flipboard").getName());
	}

	/** Taps the avatar, picks "Take a photo" and hands back a camera's picture; returns the uploaded image's URL once the avatar shows it. */
	static String takePhoto(ChooseAvatarActivity activity) throws Exception {
		// The listener stores the bitmap handle once the avatar view shows an image, which proves
		// the upload was also displayed.
		FLImageView avatar = (FLImageView) activity.findViewById(R.id.cover_photo);
		AtomicReference<Object> shown = new AtomicReference<>();
		avatar.setListener(new FLImageView.Listener() {
			public void onStatus(Download$Status status) {}
			public void onHandle(BitmapManager$Handle handle) { shown.set(handle); }
			public void onCleared() {}
		});
		avatar.performClick();
		// The picker dialog is added asynchronously, so await returns the fragment once it is
		// found.
		FLAlertDialogFragment picker = (FLAlertDialogFragment) await(() -> activity.getSupportFragmentManager().findFragmentByTag("source"));
		shadowOf(((android.app.AlertDialog) picker.getDialog()).getListView()).performItemClick(0);   // take a photo
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		// A camera started with IMAGE_CAPTURE and no output URI returns a thumbnail bitmap in the
		// "data" extra; an 80x60 bitmap stands in for it here.
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888)));
		// avatarUrls[0] stays null until the upload answers; await returns the URL it then holds.
		String url = await(() -> activity.avatarUrls[0]);
		await(shown::get);
		return url;
	}

	@Test
	public void editProfileTakesAPhotoThatIsUploadedAndShownAsTheAvatar() throws Exception {
		UpdateAccountActivity activity = Robolectric.buildActivity(UpdateAccountActivity.class).setup().get();
		String url = takePhoto(activity);
		// Uploaded images are served under the stub server's /images/upload- path.
		assertTrue(url, url.startsWith(server.getBaseUrl() + "/images/upload-"));
		// The photo is only stored in the account's profile image when the form is saved.
		activity.findViewById(R.id.create_button).performClick();
		await(activity::isFinishing);
		assertEquals(url, fm.user.getAccount("flipboard").userService.getProfileImage());
	}

	@Test
	public void signOutForgetsTheUserAndRestartsFirstRun() throws Exception {
		LogOutActivity activity = Robolectric.buildActivity(LogOutActivity.class).setup().get();
		FLAlertDialogFragment dialog = (FLAlertDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("sign_out");
		assertNotNull(dialog);
		// The dialog's own texts must include the sign_out string.
		List<String> texts = texts(dialog.getDialog());
		assertTrue(texts.toString(), texts.contains(activity.getString(R.string.sign_out)));
		((android.app.AlertDialog) dialog.getDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
		await(activity::isFinishing);
		assertNull(fm.user.getAccount("flipboard"));
		// The start is read from the application's shadow, not the activity's, and must be
		// FirstRunActivity.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(FirstRunActivity.class.getName(), next.getComponent().getClassName());
	}

	/** What the web view's engine does (the host's part): fetches the page, posts its form, and returns where the answer leads. */
	static String submitForm(String pageUrl, String form) throws Exception {
		// Reads the whole page as UTF-8 so the form's action can be found in it.
		String page;
		try (InputStream in = new URL(pageUrl).openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// Only a form written exactly as method="post" action="..." with double quotes matches;
		// the first match is used.
		Matcher action = Pattern.compile("<form method=\"post\" action=\"([^\"]+)\"").matcher(page);
		assertTrue(page, action.find());
		HttpURLConnection post = (HttpURLConnection) new URL(new URL(pageUrl), action.group(1)).openConnection();
		// Without this the connection would follow the 302, and the code and Location read below
		// would belong to the final page.
		post.setInstanceFollowRedirects(false);
		// Asking for the output stream with output enabled turns the default GET into a POST. The
		// body is sent as given, so the caller must pass it already URL-encoded.
		post.setDoOutput(true);
		try (OutputStream out = post.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		// A successful login answers with a redirect; its Location is the link the web view would
		// be asked to load.
		assertEquals(302, post.getResponseCode());
		return post.getHeaderField("Location");
	}

	@Test
	public void connectAServiceThroughItsWebPageThenSignOutOfIt() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceLoginActivity.class).putExtra("service", "tumblr");
		ServiceLoginActivity login = Robolectric.buildActivity(ServiceLoginActivity.class, intent).setup().get();
		WebView web = login.findViewById(R.id.login_webview);
		String link = submitForm(shadowOf(web).getLastLoadedUrl(), "username=annblogs&password=pw");
		// The link is handed to the web view client as the engine would hand it. Returning true
		// means the app takes over the link instead of loading it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
		await(() -> fm.user.getAccount("tumblr") != null);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

		// The settings screen is opened the way the preferences screen opens it, and the started
		// intent builds ServiceSettingsActivity.
		FLPreferenceFragment.openServiceSettings(login, "Tumblr", "tumblr", fm.user.getAccount("tumblr"));
		Intent open = shadowOf(login).getNextStartedActivity();
		ServiceSettingsActivity settings = Robolectric.buildActivity(ServiceSettingsActivity.class, open).setup().get();
		assertEquals("annblogs", ((flipboard.gui.FLTextIntf) settings.findViewById(R.id.service_username)).getText().toString());
		// The view argument is not needed, so null is passed; the click shows the "sign_out"
		// dialog asynchronously.
		settings.onSignOutClicked(null);
		FLAlertDialogFragment dialog = (FLAlertDialogFragment) await(() -> settings.getSupportFragmentManager().findFragmentByTag("sign_out"));
		((android.app.AlertDialog) dialog.getDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
		await(() -> fm.user.getAccount("tumblr") == null);
		// Asks the server for the user's info, to check that the sign-out reached the server and
		// not only the local state.
		String userInfo = fm.buildUrl("/v1/flipboard/userInfo", fm.user);
		// A false result keeps the loop polling, so it ends only once the server's answer no
		// longer names tumblr.
		await(() -> {
			try (InputStream in = new URL(userInfo).openStream()) {
				return !new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("tumblr");
			}
		});
	}
}
