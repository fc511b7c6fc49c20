/*
 * An entry activity that shows nothing itself. It sets the orientation, logs launches from the
 * widget, starts either the first-run flow or the main screen, and then finishes at once with no
 * transition animation. shouldShowFirstRun can also send a new user straight into the bundled home
 * feed, clearing the first-launch state as it goes.
 */
package flipboard.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FlipboardFragmentActivity;

import flipboard.abtest.testcase.BundledHomeFeedDialogExperiment;
import flipboard.abtest.testcase.BundledHomeFeedOnboarding;
import flipboard.abtest.testcase.ComebackNotificationExperiment;
import flipboard.app.FlipboardApplication;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager$RootScreenStyle;
import flipboard.usage.UsageEvent;
import flipboard.widget.FlipboardWidgetManager;

public class LaunchActivity extends FlipboardFragmentActivity {

	private FlipboardManager flipboardManager = FlipboardManager.instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Rotation follows the user in TV mode or when always_allow_rotation is set; otherwise the
		// screen is locked to portrait.
		if (FlipboardApplication.instance.tvMode || flipboardManager.preferences.getBoolean("always_allow_rotation", false)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		Intent activityIntent = null;

		String locationExtra = getIntent().getStringExtra("launch_from");
		// The null check is needed before equals; only launches tagged "widget" are logged.
		if (locationExtra != null && locationExtra.equals("widget")) {
			FlipboardWidgetManager.logWidgetTap(getIntent(), null, null, null);
		}

		if (shouldShowFirstRun()) {
			activityIntent = new Intent(this, FirstRunActivity.class);
			// REORDER_TO_FRONT brings an existing first-run instance forward instead of stacking
			// another one.
			activityIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(activityIntent);
		}
		else {
			String sourceExtra = UsageEvent.SectionNavFrom.startup.toString();
			activityIntent = createLaunchIntent(this);
			startActivity(activityIntent);
		}
		// Zero animations keep this pass-through screen from showing, and finish removes it from
		// the back stack.
		overridePendingTransition(0, 0);
		finish();
	}

	public static Intent createLaunchIntent(Context context) {
		// TAB style roots the app at MainActivity; any other style uses TOCActivity.
		if (FlipboardManager.instance.getRootScreenStyle() == FlipboardManager$RootScreenStyle.TAB) {
			return new Intent(context, MainActivity.class);
		} else {
			return new Intent(context, TOCActivity.class);
		}
	}

	/**
	 * Whether the first-run activity should be shown for the current state of the app.
	 * On a first launch where the bundled home feed onboarding applies, the first run is skipped
	 * and the first-launch state is cleared.
	 */
	public static boolean shouldShowFirstRun() {
		boolean doFirstLaunch = FlipboardManager.instance.preferences.getBoolean("do_first_launch", true);
		boolean showPrimeTimeFirstRun = BundledHomeFeedOnboarding.shouldTakeNewUserIntoHomeFeed();

		// For a new user under the bundled onboarding, first run is skipped and setup moves into
		// the home feed.
		if (doFirstLaunch && showPrimeTimeFirstRun) {
			doFirstLaunch = false;
			BundledHomeFeedOnboarding.setInHomeFeedFirstLaunch(true);
			if (ComebackNotificationExperiment.shouldShowNotification()) {
				ComebackNotificationExperiment.startObserving();
			}
			FlipboardManager.instance.clearFirstLaunch();

			// Default sections are fetched here only outside the topic-picker flow.
			if (!BundledHomeFeedDialogExperiment.isInTopicPickerFlow()) {
				BundledHomeFeedOnboarding.fetchDefaultSections();
			}

		} else if (!doFirstLaunch && FlipboardApplication.instance.isPhone()) {
			// On phones, once the first launch is done, the result comes from
			// do_first_launch_category, which defaults to true; so a key that was never set gives
			// true.
			doFirstLaunch = FlipboardManager.instance.preferences.getBoolean("do_first_launch_category", true);
		}
		return doFirstLaunch;
	}

}
