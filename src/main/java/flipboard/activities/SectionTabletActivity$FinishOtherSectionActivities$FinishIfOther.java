/*
 * Callback for forEachActivity that finishes every SectionTabletActivity except the one that
 * started the sweep. The comparison is by reference, and each item must be a SectionTabletActivity
 * or the cast fails.
 */
package flipboard.activities;

import flipboard.util.Callback;

class SectionTabletActivity$FinishOtherSectionActivities$FinishIfOther implements Callback {

	SectionTabletActivity$FinishOtherSectionActivities$FinishIfOther(SectionTabletActivity$FinishOtherSectionActivities parentRunnable) {
		this.parentRunnable = parentRunnable;
	}

	@Override
	public final void call(Object item) {
		SectionTabletActivity sectionTabletActivity = (SectionTabletActivity) item;
		if (sectionTabletActivity != parentRunnable.activity) {
			sectionTabletActivity.finish();
		}
	}

	final SectionTabletActivity$FinishOtherSectionActivities parentRunnable;
}
