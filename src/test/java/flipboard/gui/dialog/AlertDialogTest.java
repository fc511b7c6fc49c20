/*
 * Opens FLAlertDialogFragment dialogs from three screens and checks the visible texts in order,
 * along with what each button or list pick reports. shownDialog idles the main looper and returns
 * the latest dialog, failing if it is not showing. texts walks a view tree depth first and
 * collects the text of each visible text view, so each compared list follows layout order. The
 * screens are the sign-out confirmation, a fragment built by hand with a title and two buttons,
 * and the density choice list of the settings screen.
 */
package flipboard.gui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import flipboard.activities.LogOutActivity;
import flipboard.activities.LoginTest;
import flipboard.activities.SettingsDensityActivity;
import flipboard.activities.TestActivity;
import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.util.Format;

/**
 * FLAlertDialogFragment over the material dialog: what it shows and what its buttons report.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertDialogTest {

	private static AlertDialog shownDialog() {
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	/**
	 * Visits children in index order. A TextView is collected and not descended into, and one that
	 * is hidden, or sits inside a hidden parent, is skipped. The list passed in is filled and
	 * returned so calls can be chained.
	 */
	private static List<String> texts(View view, List<String> into) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE && view.isShown()) {
			into.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), into);
			}
		}
		return into;
	}

	/** Each test starts the app anew. */
	@After
	public void tearDown() throws Exception {
		LoginTest.awaitDeferredSaves();
		FlipboardManager.instance = null;
	}

	@Test
	public void signOutDialogShowsItsTextAndReportsAButtonPress() {
		FlipboardManager.instance.clearFirstLaunch();
		Activity logout = Robolectric.buildActivity(LogOutActivity.class).setup().get();
		// LogOutActivity's dialog is already showing once setup() returns, so nothing here opens
		// it.
		AlertDialog dialog = shownDialog();
		List<String> shown = texts(dialog.getWindow().getDecorView(), new ArrayList<String>());
		// Expected order: the title with Flipboard filled into its format, the message, then
		// Cancel before Sign out.
		assertEquals(Arrays.asList(Format.format(logout.getString(R.string.sign_out_title_format), "Flipboard"), logout.getString(R.string.sign_out_confirm_message),
				logout.getString(R.string.cancel), logout.getString(R.string.sign_out)), shown);

		// Cancel must close the screen and set RESULT_CANCELED as its result.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(logout.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(logout).getResultCode());
	}

	@Test
	public void aTitleAloneIsTheBodyAndEachButtonReportsItsOwnAnswer() {
		FlipboardManager.instance.clearFirstLaunch();
		TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
		final List<String> answers = new ArrayList<>();
		// The same dialog is shown twice and pressed once with each button, so answers must end up
		// as positive then negative.
		for (int button : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
			FLAlertDialogFragment fragment = new FLAlertDialogFragment();
			fragment.title = "Delete this magazine?";
			fragment.positiveText = "Delete";
			fragment.negativeText = "Cancel";
			fragment.listener = new FLDialogAdapter() {
				@Override
				public void onPositive(DialogFragment dialog) {
					answers.add("positive");
				}

				@Override
				public void onNegative(DialogFragment dialog) {
					answers.add("negative");
				}
			};
			fragment.show(activity.getSupportFragmentManager(), "delete");
			AlertDialog dialog = shownDialog();
			// With a title and no message, the title is the only body text, followed by the
			// negative button and then the positive one.
			assertEquals("[Delete this magazine?, Cancel, Delete]", texts(dialog.getWindow().getDecorView(), new ArrayList<String>()).toString());
			dialog.getButton(button).performClick();
			ShadowLooper.idleMainLooper();
			// Each press must also dismiss the dialog.
			assertFalse(dialog.isShowing());
		}
		assertEquals("[positive, negative]", answers.toString());
	}

	@Test
	public void aPickFromTheDensityChoicesClosesTheDialogAndIsReported() {
		FlipboardManager.instance.clearFirstLaunch();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsDensityActivity.class);
		SettingsDensityActivity activity = Robolectric.buildActivity(SettingsDensityActivity.class, intent.putExtra("sid", "none")).setup().get();
		ListView rows = (ListView) activity.findViewById(R.id.settings_lv);
		// Row 1 of the settings list opens the density choices in a fragment tagged
		// display_options.
		shadowOf(rows).performItemClick(1);
		AlertDialog dialog = shownDialog();
		List<String> shown = texts(dialog.getWindow().getDecorView(), new ArrayList<String>());
		assertEquals(activity.getString(R.string.section_density_settings), shown.get(0));
		// The title comes first, and four texts are visible in all.
		assertEquals(4, shown.size());
		final List<Integer> picks = new ArrayList<>();
		FLAlertDialogFragment fragment = (FLAlertDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("display_options");
		((FLDialogAdapter) fragment.listener).delegate = new FLDialogAdapter() {
			@Override
			public void onItemSelected(DialogFragment dialog, int index) {
				picks.add(index);
			}
		};
		// Picking choice 2 must close the dialog and report index 2.
		shadowOf(dialog.getListView()).performItemClick(2);
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
		assertEquals("[2]", picks.toString());
	}
}
