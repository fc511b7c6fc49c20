package flipboard.activities;

import static flipboard.activities.LoginTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import flipboard.app.R;
import flipboard.gui.FLCameleonImageView;
import flipboard.gui.FLDynamicGridView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.gui.section.ContributorsDialog;
import flipboard.gui.section.LoadingPage;
import flipboard.model.ConfigSection;
import flipboard.model.Magazine;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.Section$MagazineVisibility;
import flipboard.stubserver.StubServer;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Magazines: create, edit, the profile grid and its drag, contributors, delete; against the local StubServer. */
@RunWith(RobolectricTestRunner.class)
public class MagazineJobsTest {
	static StubServer server;
	FlipboardManager fm;
	GenericDialogFragmentActivity createScreen;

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
		fm.clearFirstLaunch();   // as the login screen does once signed in: the section pages then carry their menu
	}

	@After
	public void tearDown() throws Exception {
		for (ThreadPoolExecutor e : new ThreadPoolExecutor[]{Flap.networkExecutor, FlipboardManager.backgroundExecutor}) {
			await(() -> e.getActiveCount() == 0 && e.getQueue().isEmpty());
		}
		LoginTest.awaitDeferredSaves();
		FlipboardManager.instance = null;
	}

	/** The JSON that the server answers a GET with (the caller's uid in the path, as the app sends it). */
	static String get(String pathAndQuery) throws Exception {
		try (Scanner s = new Scanner(new URL(server.getBaseUrl() + pathAndQuery).openStream(), "UTF-8")) {
			return s.useDelimiter("\\A").next();
		}
	}

	String serverMagazines() throws Exception {
		return get("/v1/curator/magazines/" + fm.user.uid);
	}

	/** Fills in the create screen as a user does and taps create; returns the caller's result and the new magazine. */
	Magazine create(String title, boolean flipVisibility) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GenericDialogFragmentActivity.class).putExtra("fragment_type", 0);
		GenericDialogFragmentActivity activity = Robolectric.buildActivity(GenericDialogFragmentActivity.class, intent).setup().get();
		shadowOf(activity).setIsTaskRoot(false); // opened from another screen, so back closes it
		CreateMagazineFragment form = (CreateMagazineFragment) activity.getSupportFragmentManager().findFragmentById(R.id.generic_fragment_content);
		form.titleEditText.setText(title);
		form.descriptionEditText.setText("About " + title);
		boolean wasPublic = form.visibilityToggle.isChecked();
		if (flipVisibility) {
			form.visibilityToggleContainer.performClick();
			shadowOf(Looper.getMainLooper()).idle(); // taps are debounced until the next frame
		}
		form.createButton.performClick();
		await(() -> shadowOf(activity).getResultCode() == Activity.RESULT_OK);
		String id = shadowOf(activity).getResultIntent().getStringExtra("extra_created_magazine_id");
		Magazine made = null;
		for (Magazine m : fm.user.magazines) {
			if (m.remoteid.equals(id)) {
				made = m;
			}
		}
		assertNotNull(made);
		assertEquals(title, made.title);
		assertEquals(wasPublic != flipVisibility ? Section$MagazineVisibility.publicMagazine : Section$MagazineVisibility.privateMagazine, made.magazineVisibility);
		createScreen = activity;
		return made;
	}

	/** The magazine's section, opened and loaded as a section screen does. */
	Section open(Magazine m) throws Exception {
		Section section = new Section(m.remoteid, m.title, m.service, m.imageURL, false);
		fm.user.addPendingSection(section);
		section.fetchUpdate(true, null, null);
		await(() -> section.sectionItem != null && section.tocSection.magazineTarget != null);
		return section;
	}

	/** The prompt that follows a created magazine (the create screen's progress dialog may come after it). */
	static AlertDialog prompt() throws Exception {
		return await(() -> {
			for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
				if (shown instanceof AlertDialog) {
					return (AlertDialog) shown;
				}
			}
			return null;
		});
	}

	@Test
	public void createAMagazineWithTitleDescriptionAndVisibility() throws Exception {
		Magazine made = create("Garden Notes", true);
		assertEquals("About Garden Notes", made.description);
		assertTrue(serverMagazines().contains("\"Garden Notes\""));
		// the invitation prompt follows; "no" closes the screen
		AlertDialog invite = prompt();
		invite.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(invite.getClass() + " " + LoginTest.texts(invite), createScreen.isFinishing());
	}

	/** "Share" in the prompt after creating a magazine mails its link with a picture of the screen. */
	@Test
	public void shareInTheCreatedPromptMailsTheMagazineWithACover() throws Exception {
		create("Bird Notes", false);
		prompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent chooser = await(() -> shadowOf(createScreen).getNextStartedActivity());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("Bird Notes"));
		assertTrue(new java.io.File(((android.net.Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
	}

	/** The dialog that offers to share a magazine after a flip comes back when the system re-creates its screen from saved state (a restored process). */
	@Test
	public void theSharePromoteDialogSurvivesRecreatingItsScreen() throws Exception {
		Magazine made = create("Promo Mag", false);
		// the extras that ShareHelper gives the screen once the flip's link is shortened
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SharePromoteActivity.class)
				.putExtra("flipboard.extra.magazine.target", made.magazineTarget).putExtra("flipboard.extra.magazine.num.items", 3)
				.putExtra("flipboard.extra.reference.link", "https://example.com/s/promo").putExtra("flipboard.extra.show.share.magazine", true);
		ActivityController<SharePromoteActivity> controller = Robolectric.buildActivity(SharePromoteActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("share_promote")).getDialog().isShowing());
		// a rotation keeps the same dialog (it retains its instance); a restored process builds it anew from the saved state
		Bundle saved = new Bundle();
		controller.pause().stop().saveInstanceState(saved);
		SharePromoteActivity again = Robolectric.buildActivity(SharePromoteActivity.class, intent).setup(saved).get();
		shadowOf(Looper.getMainLooper()).idle();
		SharePromoteFragment promote = (SharePromoteFragment) again.getSupportFragmentManager().getFragments().get(0);
		assertTrue(promote.getDialog().isShowing());
		assertEquals("Promo Mag", ((FLStaticTextView) promote.getView().findViewById(R.id.share_promote_title)).getText().toString());
	}

	@Test
	public void createStaysOffWhileTheTitleIsEmpty() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GenericDialogFragmentActivity.class).putExtra("fragment_type", 0);
		GenericDialogFragmentActivity activity = Robolectric.buildActivity(GenericDialogFragmentActivity.class, intent).setup().get();
		CreateMagazineFragment form = (CreateMagazineFragment) activity.getSupportFragmentManager().findFragmentById(R.id.generic_fragment_content);
		form.titleEditText.setText("x");
		assertTrue(form.createButton.isEnabled());
		form.titleEditText.setText("");
		assertFalse(form.createButton.isEnabled());
	}

	/** The view among the action bar's own that is no menu item's: its overflow button. */
	static View overflowButton(FLActionBar bar) {
		List<View> actionViews = new ArrayList<>();
		for (int i = 0; i < bar.getMenu().size(); i++) {
			actionViews.add(bar.getMenu().getItemAt(i).actionView);
		}
		for (int i = 0; i < bar.getChildCount(); i++) {
			if (bar.getChildAt(i) instanceof FLCameleonImageView && !actionViews.contains(bar.getChildAt(i))) {
				return bar.getChildAt(i);
			}
		}
		throw new AssertionError("no overflow button");
	}

	/** Opens the magazine's section screen (with a post, so that it has a page) and taps its page menu's edit entry: the edit screen. */
	EditMagazineActivity openEdit(Section section) throws Exception {
		get("/v1/social/compose/" + fm.user.uid + "?target=" + section.tocSection.magazineTarget + "&message=A+first+post");
		Intent open = Section.getIntent(RuntimeEnvironment.getApplication(), section.tocSection.remoteid, null);
		SectionTabletActivity host = Robolectric.buildActivity(SectionTabletActivity.class, open).setup().get();
		FLActionBar bar = await(() -> {
			View page = host.sectionFragment.tabletViews == null || host.sectionFragment.tabletViews.getFlippableViews().isEmpty() ? null
					: host.sectionFragment.tabletViews.getFlippableViews().get(0).getChild();
			FLActionBar found = page == null || page instanceof LoadingPage ? null : page.findViewById(R.id.contributors_action_bar);
			return found != null && !found.getOverflowItems().isEmpty() ? found : null;   // once laid out, it knows its overflow entries
		});
		overflowButton(bar).performClick();
		View menu = await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()).getContentView();
		FirstRunTest.tile(menu, host.getString(R.string.edit_magazine)).performClick();   // the popover row of the owner's entry
		Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
		EditMagazineActivity edit = Robolectric.buildActivity(EditMagazineActivity.class, started).setup().get();
		CreateMagazineFragment form = (CreateMagazineFragment) edit.getSupportFragmentManager().findFragmentById(R.id.conversation_fragment_container);
		assertEquals(section.tocSection.title, String.valueOf(form.titleEditText.getText()));
		return edit;
	}

	/** Renames the magazine on the edit screen and taps save. */
	static void editTitle(EditMagazineActivity edit, String newTitle) {
		CreateMagazineFragment form = (CreateMagazineFragment) edit.getSupportFragmentManager().findFragmentById(R.id.conversation_fragment_container);
		form.titleEditText.setText(newTitle);
		form.descriptionEditText.setText("Renamed");
		form.createButton.performClick();
	}

	@Test
	public void editTheTitleReturnsTheEditedMagazineToTheCaller() throws Exception {
		Magazine made = create("Old Title", false);
		Section section = open(made);
		EditMagazineActivity edit = openEdit(section);
		editTitle(edit, "New Title");
		await(edit::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		assertTrue(shadowOf(edit).getResultIntent().getStringExtra("edit_magazine_object").contains("New Title"));
		assertEquals("New Title", fm.user.findMagazine(made.magazineTarget).title);
		assertEquals("New Title", section.tocSection.title);
		assertEquals("Renamed", fm.user.findMagazine(made.magazineTarget).description);
		assertTrue(serverMagazines().contains("\"New Title\""));
	}

	@Test
	public void aRefusedEditKeepsTheScreenOpenWithoutAResult() throws Exception {
		Magazine made = create("Shared Title", false);
		Section section = open(made);
		EditMagazineActivity edit = openEdit(section);
		// the server no longer knows the magazine (deleted on another device): the edit fails
		get("/v1/curator/destroyMagazine/" + fm.user.uid + "?target=" + made.magazineTarget);
		editTitle(edit, "Lost Title");
		await(() -> edit.getSupportFragmentManager().findFragmentByTag("editing_magazine") == null);
		assertFalse(edit.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
	}

	@Test
	public void theProfileGridShowsTheMagazinesAndADragReordersThemOnTheServer() throws Exception {
		Magazine first = create("First Mag", false);
		Magazine second = create("Second Mag", false);
		Activity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		FLDynamicGridView grid = profile.findViewById(R.id.grid);
		grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 480, 4000);
		// the header and its filler take the first row; the newest magazine comes first
		int at = grid.numColumns;
		assertEquals(second.remoteid, ((Magazine) grid.adapter.getItem(at)).remoteid);
		assertEquals(first.remoteid, ((Magazine) grid.adapter.getItem(at + 1)).remoteid);

		// long-press the newest, drag it onto the next cell, lift: it goes after the other one
		assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(at - grid.getFirstVisiblePosition()), at, at));
		View target = grid.getChildAt(at + 1 - grid.getFirstVisiblePosition());
		float x = target.getLeft() + target.getWidth() / 2f, y = target.getTop() + target.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		grid.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
		grid.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		assertEquals(first.remoteid, ((Magazine) grid.adapter.getItem(at)).remoteid);
		await(() -> {
			String list = serverMagazines();
			return list.indexOf("\"Second Mag\"") > list.indexOf("\"First Mag\"");
		});
	}

	@Test
	public void theOwnerRemovesAContributor() throws Exception {
		Magazine made = create("Team Mag", false);
		// another reader accepts an invitation to contribute, on their own device
		String owner = fm.user.uid;
		String other = LoginTest.serverAccount(server, "secret2");
		String login = get("/v1/flipboard/login?username=" + other + "&password=secret2");
		String otherUid = login.replaceAll("(?s).*\"userid\"\\s*:\\s*\"?(\\d+).*", "$1");
		String invite = get("/v1/social/shortenSection/" + owner + "?sectionid=" + made.remoteid + "&createAction=inviteToContribute");
		String token = invite.replaceAll("(?s).*\"inviteToken\"\\s*:\\s*\"([^\"]+)\".*", "$1");
		get("/v1/curator/acceptContributorInvite/" + otherUid + "?target=" + made.magazineTarget + "&inviteToken=" + token);

		Section section = open(made);
		section.loadContributors(null);
		await(() -> section.commentary != null && section.commentary.size() == 1);
		FlipboardActivity host = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		ContributorsDialog dialog = new ContributorsDialog();
		dialog.section = section;
		dialog.show(host.getSupportFragmentManager(), "contributors");
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = dialog.getView().findViewById(R.id.list);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		// rows: header, owner, header, the contributor
		View row = list.getChildAt(3);
		row.findViewById(R.id.remove_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment confirm = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("remove_contributor_confirm");
		((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> section.commentary.isEmpty());
		assertFalse(get("/v1/curator/magazineContributors/" + owner + "?sectionid=" + made.remoteid).contains("contributor-" + otherUid));
	}

	/** Taps the drawer's remove button of the magazine's row and answers the confirmation. */
	void removeFromDrawer(ContentDrawerPhoneActivity drawer, Magazine m, int answer) throws Exception {
		ConfigSection row = new ConfigSection();
		row.fillWithMagazine(m);
		View button = new View(drawer);
		button.setTag(row);
		drawer.onRemoveButtonClicked(button);
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment confirm = (DialogFragment) drawer.getSupportFragmentManager().findFragmentByTag("remove_account");
		((AlertDialog) confirm.getDialog()).getButton(answer).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void deleteOnlyAfterConfirming() throws Exception {
		Magazine made = create("Doomed Mag", false);
		ContentDrawerPhoneActivity drawer = Robolectric.buildActivity(ContentDrawerPhoneActivity.class).setup().get();
		await(() -> drawer.viewFlipper.getCurrentView() != null);
		// the magazines' rows sit on a folder page, pushed as the drawer pushes one
		drawer.viewFlipper.addAndShowNext(View.inflate(drawer, R.layout.content_drawer_view, null));

		removeFromDrawer(drawer, made, DialogInterface.BUTTON_NEGATIVE);
		assertNotNull(fm.user.findMagazine(made.magazineTarget));
		for (ThreadPoolExecutor e : new ThreadPoolExecutor[]{Flap.networkExecutor, FlipboardManager.backgroundExecutor}) {
			await(() -> e.getActiveCount() == 0 && e.getQueue().isEmpty());
		}
		assertTrue(serverMagazines().contains("\"Doomed Mag\""));

		removeFromDrawer(drawer, made, DialogInterface.BUTTON_POSITIVE);
		assertNull(fm.user.findMagazine(made.magazineTarget));
		await(() -> !serverMagazines().contains("\"Doomed Mag\""));
	}
}
