/*
 * Places users who are sent straight into the home feed in test 102's control group (1–10) or
 * dialog group (11–100), and caches the choice in a static field for the life of the process. Also
 * reads and writes a preference flag that marks whether the user is in the topic picker flow.
 */
package flipboard.abtest.testcase;

import flipboard.abtest.Experiments;
import flipboard.abtest.PseudoRandom;
import flipboard.service.FlipboardManager;

/**
 * Conducts Topic Picker Dialog experiment for users who are taken into the home feed.
 */
public class BundledHomeFeedDialogExperiment {

	public enum TestGroup {
		CONTROL       (1,   10,  1),
		PERSONALIZE_DIALOG (11,  100, 2);

		public final int lowerBound;
		public final int upperBound;
		public final int groupId;

		TestGroup(int l, int u, int gId) {
			lowerBound = l;
			upperBound = u;
			groupId = gId;
		}
	}

	/**
	 * Null before the first assignment and also for users not sent to the home feed, so those
	 * users are checked again on every call.
	 */
	private static TestGroup cachedGroup = null;

	/**
	 * Retrieves the test group the user is part of.
	 *
	 * Users are only assigned to a group if they are taken directly into the home feed.
	 *
	 * @return the test group the user has been allocated into, or null if there is none
	 */
	public static TestGroup getTestGroup() {
		// If we're not already in a test group assign the test group and cache it
		if (cachedGroup == null) {
			FlipboardManager manager = FlipboardManager.instance;
			// This check also records test 76 each time through BundledHomeFeedOnboarding.
			if (BundledHomeFeedOnboarding.shouldTakeNewUserIntoHomeFeed()) {
				// If we're in the new user experience use randomization to place the user into a test group
				String udid = manager.udid;
				for (TestGroup testGroup : TestGroup.values()) {
					// The groups are tried in declaration order, and the first one whose bounds
					// PseudoRandom.isInRange accepts for test 102 and the udid is cached and
					// recorded.
					if (PseudoRandom.isInRange(102, udid, 100, testGroup.lowerBound, testGroup.upperBound)) {
						cachedGroup = testGroup;
						Experiments.recordClientExperiment(102, cachedGroup.groupId);
						break;
					}
				}
				// If no range matched, CONTROL is cached, but nothing is recorded for test 102.
				if (cachedGroup == null) {
					cachedGroup = TestGroup.CONTROL;
				}
			}
		}
		return cachedGroup;
	}

	/**
	 * Determines if the user is a new user who has been assigned into the home feed.
	 * @return true if the user is in the homefeed experiment, otherwise false
	 */
	public static boolean isNewUserInHomeFeed() {
		return BundledHomeFeedOnboarding.isInHomeFeedFirstLaunch();
	}

	/**
	 * Determines if the user is in the topic picker flow
	 * @return true if the user is in the topic picker flow, otherwise false
	 */
	public static boolean isInTopicPickerFlow() {
		return FlipboardManager.instance.preferences.getBoolean("PREF_KEY_IS_IN_TOPIC_PICKER_FLOW", false);
	}

	/**
	 * Mark whether or not the user is in the topic picker flow
	 * @param isInTopicPickerFlow whether the user is in the topic picker flow
	 */
	public static void setInTopicPickerFlow(Boolean isInTopicPickerFlow) {
		FlipboardManager.instance.preferences.edit().putBoolean("PREF_KEY_IS_IN_TOPIC_PICKER_FLOW", isInTopicPickerFlow).apply();
	}

}
