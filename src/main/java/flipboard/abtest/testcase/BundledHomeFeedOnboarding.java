/*
 * Decides for test 76 whether a new user on a supported phone is taken into the home feed, keeps a
 * first-launch preference flag for that flow, and fetches default sections to follow. The group is
 * never cached: every shouldTakeNewUserIntoHomeFeed call works it out again from the udid and
 * records it again. isInHomeFeedFirstLaunch and the dialog and toast experiments all call it.
 */
package flipboard.abtest.testcase;

import flipboard.abtest.Experiments;
import flipboard.abtest.PseudoRandom;
import flipboard.app.FlipboardApplication;
import flipboard.model.DefaultSectionInfo;
import flipboard.service.Flap$DefaultSectionsRequest;
import flipboard.service.Flap$TypedResultObserver;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.usage.FlipboardUsageManager;
import flipboard.usage.UsageEvent;
import flipboard.util.SharedAndroidUtil;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class BundledHomeFeedOnboarding {

	/**
	 * The ranges 1–10, 11–35 and 36–100 cover 1–100 with no gaps, and only the control group keeps
	 * users out of the home feed.
	 */
	public enum TestGroup {
		CONTROL_1       (1,   10,  1, false),
		TREATMENT_1     (11,  35,  2, true),
		TREATMENT_2     (36,  100, 3, true);

		public final int lowerBound;
		public final int upperBound;
		public final int groupId;
		public final boolean takeNewUserIntoHomeFeed;

		TestGroup(int l, int u, int gId, boolean tHomeFeed) {
			this.lowerBound = l;
			this.upperBound = u;
			this.groupId = gId;
			this.takeNewUserIntoHomeFeed = tHomeFeed;
		}
	}

	public static boolean shouldTakeNewUserIntoHomeFeed() {
		FlipboardManager manager = FlipboardManager.instance;
		boolean org7384homefeedonboardingFlag = false;
		boolean supportedDevice = SharedAndroidUtil.isSupportedDevice(manager.appContext);
		boolean isPhone = FlipboardApplication.instance.isPhone();
		// Tablets and unsupported devices get false, and no group is recorded for them.
		if (supportedDevice && isPhone) {

			String udid = manager.udid;
			for (TestGroup testGroup: TestGroup.values()) {
				if (PseudoRandom.isInRange(76, udid, 100, testGroup.lowerBound, testGroup.upperBound)) {
					Experiments.recordClientExperiment(76, testGroup.groupId);
					if (testGroup != null) {
						org7384homefeedonboardingFlag = testGroup.takeNewUserIntoHomeFeed;
					}
					break;
				}
			}
		}
		return org7384homefeedonboardingFlag;
	}

	/**
	 * Marks the first launch as complete and notifies {@link ComebackNotificationExperiment}.
	 */
	public static void completeFirstLaunch() {
		FlipboardManager.instance.preferences.edit().putBoolean("in_home_feed_first_launch", false).apply();
		ComebackNotificationExperiment.stopObserving();
	}

	/**
	 * Used to mark whether the user is in the first launch of the home feed.
	 * @param isInHomeFeedFirstLaunch true if the user is taken into the home feed
	 */
	public static void setInHomeFeedFirstLaunch(Boolean isInHomeFeedFirstLaunch) {
		FlipboardManager.instance.preferences.edit().putBoolean("in_home_feed_first_launch", isInHomeFeedFirstLaunch).apply();
	}

	/**
	 * Returns whether or not the user is in the first launch of the home feed.  Will be false if the user
	 * is not taken into the home feed or the first launch has not been marked.
	 * @return true if the user is in the first launch of the home feed
	 */
	public static boolean isInHomeFeedFirstLaunch() {
        // Both conditions must hold, so a stored true is ignored when the user's group is control
        // or the device does not qualify.
        return BundledHomeFeedOnboarding.shouldTakeNewUserIntoHomeFeed()
                && FlipboardManager.instance.preferences.getBoolean("in_home_feed_first_launch", false);
	}

	public static void fetchDefaultSections() {
		final FlipboardManager flipboardManager = FlipboardManager.instance;
		final Flap$DefaultSectionsRequest defaultSectionsRequest = new Flap$DefaultSectionsRequest(flipboardManager);
		// The result arrives later through the observer; this method returns without waiting for
		// it.
		defaultSectionsRequest.fetch(new Flap$TypedResultObserver<Map<String, ArrayList<DefaultSectionInfo>>>() {
			@Override
			public void notifySuccess(Map<String, ArrayList<DefaultSectionInfo>> response) {
				// The locale lookup falls back from the full locale, such as fr_CA, to the
				// language, such as fr, and then to "en". Example: if fr_CA is missing but fr is
				// present, fr is used.
				String desiredLocale = Locale.getDefault().toString();
				if (!response.containsKey(desiredLocale)) {
					String desiredLanguage = Locale.getDefault().getLanguage();
					if (response.containsKey(desiredLanguage)) {
						desiredLocale = desiredLanguage;
					} else {
						desiredLocale = "en";
					}
				}

				ArrayList<DefaultSectionInfo> sections = response.get(desiredLocale);
				for (int i = 0; i < sections.size(); i++) {
					final DefaultSectionInfo sectionInfo = sections.get(i);
					final Section section = new Section(sectionInfo.remoteid, sectionInfo.title, "flipboard", sectionInfo.imageURL, false);
					// Only the last section's addSection call gets true as its third argument.
					final boolean isLastSection = i == (sections.size() - 1);
					FlipboardManager.instance.user.addSection(section, true, isLastSection, UsageEvent.FollowFrom.default_toc);
				}
			}

			@Override
			public void notifyFailure(String message) {
				// A failure only increments a performance counter; the request is not retried.
				FlipboardUsageManager.submitPerformanceMetricCount(UsageEvent.EventAction.unwanted,
						"bundled_homefeed_onboarding_default_sections_not_added", 1);
			}
		});
	}
}
