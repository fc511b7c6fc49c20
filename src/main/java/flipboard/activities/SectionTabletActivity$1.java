package flipboard.activities;

class SectionTabletActivity$1 implements Runnable {

	SectionTabletActivity$1(SectionTabletActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		FlipboardActivity.forEachActivity(SectionTabletActivity.class, new SectionTabletActivity$1$1(this));
		activity.getIntent().removeExtra("should_finish_other_section_activites");
	}

	final SectionTabletActivity activity;
}
