package flipboard.activities;

import flipboard.util.Callback;

class SectionTabletActivity$1$1 implements Callback {

	SectionTabletActivity$1$1(SectionTabletActivity$1 parentRunnable) {
		this.parentRunnable = parentRunnable;
	}

	@Override
	public final void call(Object item) {
		SectionTabletActivity sectionTabletActivity = (SectionTabletActivity) item;
		if (sectionTabletActivity != parentRunnable.activity) {
			sectionTabletActivity.finish();
		}
	}

	final SectionTabletActivity$1 parentRunnable;
}
