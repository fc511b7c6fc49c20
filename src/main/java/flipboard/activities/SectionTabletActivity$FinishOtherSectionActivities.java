/*
 * Finishes all other open SectionTabletActivity instances and then removes the request extra from
 * this activity's intent.
 */
package flipboard.activities;

class SectionTabletActivity$FinishOtherSectionActivities implements Runnable {

	SectionTabletActivity$FinishOtherSectionActivities(SectionTabletActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		FlipboardActivity.forEachActivity(SectionTabletActivity.class, new SectionTabletActivity$FinishOtherSectionActivities$FinishIfOther(this));
		// The extra is removed only after the sweep, so later reads of this intent no longer find
		// it.
		activity.getIntent().removeExtra("should_finish_other_section_activites");
	}

	final SectionTabletActivity activity;
}
