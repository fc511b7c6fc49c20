/*
 * Places home-feed new users in one of four test 82 groups and maps a group to its toast string.
 */
package flipboard.abtest.testcase;

import android.content.Context;

import flipboard.abtest.Experiments;
import flipboard.abtest.PseudoRandom;
import flipboard.app.R;
import flipboard.service.FlipboardManager;

/**
 * Experiment with alternate texts for the bundled home feed onboarding toast.
 */
public class BundledHomeFeedToastExperiment {

	/**
	 * The ranges cover only 1–40, so a udid that falls outside them gets no group.
	 */
	public enum TestGroup {
		CONTROL       (1,   10,  1, false),
		TREATMENT_1     (11,  20,  2, true),
		TREATMENT_2     (21, 30, 3, true),
		TREATMENT_3     (31, 40, 4, true);

		public final int lowerBound;
		public final int upperBound;
		public final int groupId;
		public final boolean showAlternateToast;

		TestGroup(int l, int u, int groupId, boolean showAlternate) {
			this.lowerBound = l;
			this.upperBound = u;
			this.groupId = groupId;
			this.showAlternateToast = showAlternate;
		}
	}

	/**
	 * Returns null when the user is not taken into the home feed or no range matches. Every call
	 * runs the assignment again and records test 82, and test 76 through the onboarding check,
	 * again.
	 */
	public static TestGroup assignToastGroup() {
		FlipboardManager manager = FlipboardManager.instance;
		if (BundledHomeFeedOnboarding.shouldTakeNewUserIntoHomeFeed()) {

			String udid = manager.udid;
			for (TestGroup testGroup : TestGroup.values()) {
				if (PseudoRandom.isInRange(82, udid, 100, testGroup.lowerBound, testGroup.upperBound)) {
					Experiments.recordClientExperiment(82, testGroup.groupId);
					return testGroup;
				}
			}
		}
		return null;
	}

	/**
	 * A null group counts as not showing the alternate toast.
	 */
	public static boolean shouldShowAlternateToast() {
		TestGroup toastGroup = assignToastGroup();
		return (toastGroup != null && toastGroup.showAlternateToast);
	}

	public static String getToastText(Context context, TestGroup toastGroup) {
		String toastText;
		// A null group makes this switch throw NullPointerException, so a null result from
		// assignToastGroup must not be passed in. CONTROL uses the default string.
		switch(toastGroup) {
			case TREATMENT_1:
				toastText = context.getString(R.string.home_welcome_toast_alt);
				break;
			case TREATMENT_2:
				toastText = context.getString(R.string.flip_hint_toast);
				break;
			case TREATMENT_3:
				toastText = context.getString(R.string.flip_or_tap_hint_toast);
				break;
			default:
				toastText = context.getString(R.string.home_welcome_toast);
				break;
		}
		return toastText;
	}
}
