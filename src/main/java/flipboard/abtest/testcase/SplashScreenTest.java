/*
 * Decides whether the topic picker is shown, placing logged-in users into a group of experiment 67
 * by uid and reporting the match to Experiments. Showing is the default, so only users in
 * NO_PICKER_1 or NO_PICKER_2 skip the picker.
 */
package flipboard.abtest.testcase;

import flipboard.abtest.Experiments;
import flipboard.abtest.PseudoRandom;
import flipboard.service.FlipboardManager;

public class SplashScreenTest {

    /**
     * Checks groups in declaration order, stopping at the first whose bounds isInRange accepts;
     * logged-out users and unmatched uids keep the default of true.
     */
    public static boolean shouldShowTopicPicker() {
        FlipboardManager manager = FlipboardManager.instance;
        TestGroup selectedTestGroup = null;
        if (manager.user.isLoggedIn()) {
            for (TestGroup testGroup : TestGroup.values()) {
                if (PseudoRandom.isInRange(67, manager.user.uid, 100, testGroup.lowerBound, testGroup.upperBound)) {
                    Experiments.recordClientExperiment(67, testGroup.groupId);
                    selectedTestGroup = testGroup;
                    break;
                }
            }
        }

        boolean shouldShowTopicPicker = true;
        if (selectedTestGroup != null) {
            shouldShowTopicPicker = selectedTestGroup.showTopicPicker;
        }
        return shouldShowTopicPicker;
    }

    /**
     * Four narrow ranges of two values each, two hiding and two showing the picker, with ids 1 to
     * 4 reported to Experiments.
     */
    public enum TestGroup {
        NO_PICKER_1(1, 2, 1, false),
        NO_PICKER_2(32, 33, 2, false),
        SHOW_PICKER_1(65, 66, 3, true),
        SHOW_PICKER_2(99, 100, 4, true);

        public int lowerBound;
        public int upperBound;
        public int groupId;
        public boolean showTopicPicker;

        TestGroup(int lowerBound, int upperBound, int groupId, boolean showTopicPicker) {
            this.lowerBound = lowerBound;
            this.upperBound = upperBound;
            this.groupId = groupId;
            this.showTopicPicker = showTopicPicker;
        }
    }
}
