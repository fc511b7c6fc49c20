/*
 * Decides whether magazine recommendation metrics are shown, placing logged-in users into a group
 * of experiment 88 by their uid and reporting the match to Experiments. Users who are logged out,
 * or who fall into neither group, see the metrics, so only CONTROL_1 hides them.
 */
package flipboard.abtest.testcase;

import flipboard.abtest.Experiments;
import flipboard.abtest.PseudoRandom;
import flipboard.service.FlipboardManager;

public class MagazineRecommendationMetricsTest {

    /**
     * Scans groups in declaration order and stops at the first whose bounds isInRange accepts; the
     * group is reported on each call that finds one.
     */
    public static boolean shouldShowMetrics() {
        FlipboardManager manager = FlipboardManager.instance;
        TestGroup selectedTestGroup = null;
        if (manager.user.isLoggedIn()) {
            for (TestGroup testGroup : TestGroup.values()) {
                if (PseudoRandom.isInRange(88, manager.user.uid, 100, testGroup.lowerBound, testGroup.upperBound)) {
                    Experiments.recordClientExperiment(88, testGroup.groupId);
                    selectedTestGroup = testGroup;
                    break;
                }
            }
        }

        boolean shouldShowMetrics = false;
        if (selectedTestGroup == null || selectedTestGroup.shouldShowMetrics) {
            shouldShowMetrics = true;
        }
        return shouldShowMetrics;
    }

    public enum TestGroup {
        CONTROL_1(1, 10, 1, false),
        SHOW_METRICS(91, 100, 2, true);

        final int lowerBound;
        final int upperBound;
        final int groupId;
        final boolean shouldShowMetrics;

        TestGroup(int lowerBound, int upperBound, int groupId, boolean shouldShowMetrics) {
            this.lowerBound = lowerBound;
            this.upperBound = upperBound;
            this.groupId = groupId;
            this.shouldShowMetrics = shouldShowMetrics;
        }
    }
}
