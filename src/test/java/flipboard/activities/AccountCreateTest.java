/*
 * Robolectric tests of the sign-up screen against one StubServer shared by the whole class. Each
 * test points the app's server URL at it and builds a fresh activity. It then fills the name,
 * email and password fields through type, and either signs up and checks the stored account, or
 * checks the sign-up button's enabled state and the error labels. tearDown waits for background
 * work to stop before clearing the shared manager.
 */
package flipboard.activities;

import static flipboard.activities.LoginTest.await;
import static flipboard.activities.LoginTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.stubserver.StubServer;

import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Creating an account from the sign-up form against the local StubServer, and the form's checks. */
@RunWith(RobolectricTestRunner.class)
public class AccountCreateTest {
	/**
	 * Started once before all tests and stopped after them, so accounts made by earlier tests stay
	 * on it; each test that signs up uses a different email.
	 */
	static StubServer server;
	FlipboardManager fm;
	CreateAccountActivity activity;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new StubServer(0).start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() {
		// fm is read before sign-up and asserted on afterwards, once sign-up has updated its user.
		fm = FlipboardManager.instance;
		fm.preferences.edit().putString("server_baseurl", server.getBaseUrl()).commit();
		activity = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		for (ThreadPoolExecutor e : new ThreadPoolExecutor[]{Flap.networkExecutor, FlipboardManager.backgroundExecutor}) {
			await(() -> e.getActiveCount() == 0 && e.getQueue().isEmpty());
		}
		LoginTest.awaitDeferredSaves();
		FlipboardManager.instance = null;
	}

	/** Types into a field and then leaves it, as the user moves on to the next one. */
	void type(TextView field, String text) {
		field.requestFocus();
		field.setText(text);
		activity.findViewById(R.id.create_button).requestFocus();
		field.clearFocus();
	}

	void fill(String name, String email, String password) {
		type(activity.nameField, name);
		type(activity.emailField, email);
		type(activity.passwordField, password);
	}

	@Test
	public void createAccountSignsTheNewUserIn() throws Exception {
		// Valid input enables the button; sign-up ends with the activity finishing with RESULT_OK
		// and the account named as typed.
		fill("Ann Reader", "ann@mail.example", "secret1");
		assertTrue(activity.signUpButton.isEnabled());
		activity.signUpButton.performClick();
		await(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("Ann Reader", fm.user.getAccount("flipboard").getName());
	}

	@Test
	public void aPhotoTakenBeforeSigningUpIsTheNewAccountsAvatar() throws Exception {
		// takePhoto returns the photo's URL, which must become the new account's profile image.
		String url = AccountProfileTest.takePhoto(activity);
		fill("Ann Reader", "ann.photo@mail.example", "secret1");
		activity.signUpButton.performClick();
		await(activity::isFinishing);
		assertEquals(url, fm.user.getAccount("flipboard").userService.getProfileImage());
	}

	@Test
	public void theServerRefusesATakenEmail() throws Exception {
		// Signing up with an email the server already has shows the server's refusal in a dialog
		// and keeps the form open.
		String email = LoginTest.serverAccount(server, "secret1");
		fill("Ann Reader", email, "secret2");
		activity.signUpButton.performClick();
		List<String> texts = texts(await(ShadowDialog::getLatestDialog));
		assertTrue(texts.toString(), texts.contains("That username is taken"));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void theFormRefusesAnEmptyOrBadEmail() {
		fill("Ann Reader", "", "secret1");
		assertFalse(activity.signUpButton.isEnabled());
		assertEquals(View.VISIBLE, activity.emailError.getVisibility());
		assertEquals(activity.getString(R.string.field_required), activity.emailError.getText().toString());
		// A one-letter ending after the last dot is invalid; two letters pass and hide the error.
		type(activity.emailField, "ann@mail.c");
		assertFalse(activity.signUpButton.isEnabled());
		assertEquals(activity.getString(R.string.email_invalid), activity.emailError.getText().toString());
		type(activity.emailField, "ann@mail.co");
		assertTrue(activity.signUpButton.isEnabled());
		assertEquals(View.INVISIBLE, activity.emailError.getVisibility());
	}

	@Test
	public void theFormRefusesAShortPasswordAndAMissingOrLongName() {
		// Five password characters are too short and six pass; an empty name is reported as
		// required.
		fill("", "ann@mail.example", "12345");
		assertFalse(activity.signUpButton.isEnabled());
		assertEquals(activity.getString(R.string.password_too_short), activity.passwordError.getText().toString());
		assertEquals(activity.getString(R.string.field_required), activity.nameError.getText().toString());
		type(activity.passwordField, "123456");
		// 65 letters a, one more than the 64 the next test accepts.
		type(activity.nameField, new String(new char[65]).replace('\0', 'a'));
		assertFalse(activity.signUpButton.isEnabled());
		assertEquals(activity.getString(R.string.name_too_long), activity.nameError.getText().toString());
		assertEquals(View.INVISIBLE, activity.passwordError.getVisibility());
	}

	@Test
	public void aNameOfExactly64CharactersCanSignUp() throws Exception {
		// 64 is the longest name the form accepts, so this name signs up and is stored unchanged.
		String name = new String(new char[64]).replace('\0', 'a');
		fill(name, "ann.long@mail.example", "secret1");
		assertTrue(activity.signUpButton.isEnabled());
		assertEquals(View.INVISIBLE, activity.nameError.getVisibility());
		activity.signUpButton.performClick();
		await(activity::isFinishing);
		assertEquals(name, fm.user.getAccount("flipboard").getName());
	}
}
