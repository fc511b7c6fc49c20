/*
 * Places a device in group 1, 2 or 3 of a client test based on the fraction of users to include in
 * the test, and records the result.
 */
package flipboard.abtest.testcase;

import flipboard.abtest.Experiments;
import flipboard.abtest.PseudoRandom;
import flipboard.service.FlipboardManager;
import flipboard.util.JavaUtil;

public class ABTestCases {

	public static int assignTestGroup(int testId, float testSizePercentage) {
		int groupId = 1;
		// With tracked tasks on, group 2 is returned at once and nothing is recorded.
		if (FlipboardManager.instance.useTrackedTasks) {
			return 2;
		}
		testSizePercentage = JavaUtil.clamp(testSizePercentage, 0, 1);
		// After clamping, 0 gives group 1 and 1 gives group 2, and neither case is recorded.
		if (testSizePercentage == 0) {
			groupId = 1;
		} else if (testSizePercentage == 1) {
			groupId = 2;
		} else {
			// Convert the fraction to a whole percentage
			int testPercentage = Math.round(testSizePercentage * 100);
			String udid = FlipboardManager.instance.udid;
			int totalPercentage = 100;
			// The top testPercentage of the range is group 2, the rest group 1
			if (PseudoRandom.isInRange(testId, udid, totalPercentage,
					totalPercentage - testPercentage + 1, totalPercentage)) {
				groupId = 2;
			} else {
				groupId = 1;
			}
			// For tests of at most 50%, a second range of the same size just below is group 3
			if (groupId == 1 && testPercentage <= 50) {
				// Example: 0.2 becomes 20. Group 2 is the range 81–100, group 3 is 61–80, and
				// anything else is group 1. Above 50% the second range would overlap the first, so
				// group 3 is only used at 50% or less.
				if (PseudoRandom.isInRange(testId, udid, totalPercentage,
						totalPercentage - testPercentage * 2 + 1,
						totalPercentage - testPercentage)) {
					groupId = 3;
				}
			}
			// Only the fractional cases reach this line, so only they are recorded.
			Experiments.recordClientExperiment(testId, groupId);
		}
		return groupId;
	}
}
