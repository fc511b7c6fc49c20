/*
 * Dialog listener for a debug options list; index is ignored, so whichever item is picked starts
 * DebugLayoutActivity from the section activity.
 */
package flipboard.activities;

import android.content.Intent;
import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.FLDialogAdapter;

class SectionTabletActivity$DebugOptionsListener extends FLDialogAdapter {

	SectionTabletActivity$DebugOptionsListener(SectionTabletActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemSelected(DialogFragment dialogFragment, int index) {
		activity.startActivity(new Intent(activity, DebugLayoutActivity.class));
	}

	final SectionTabletActivity activity;
}
