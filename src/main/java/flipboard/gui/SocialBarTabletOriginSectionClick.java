/*
 * Opens a section from the tablet social bar. It asks the section for an intent built from the
 * bar's activity and the stored bundle, and flags that intent as not launched by the Flipboard
 * activity. It then starts the intent with a fade transition and finishes the current activity.
 */
package flipboard.gui;


import flipboard.app.R;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import flipboard.service.Section;

public class SocialBarTabletOriginSectionClick implements View.OnClickListener {
	final SocialBarTablet tablet;

	final Section section;

	final Bundle bundle;

	public SocialBarTabletOriginSectionClick(SocialBarTablet tablet, Section section, Bundle bundle) {
		this.tablet = tablet;
		this.section = section;
		this.bundle = bundle;
	}

	@Override
	public void onClick(View v) {
		Activity activity = (Activity) tablet.getContext();
		Intent sectionIntent = section.getIntent(activity, bundle);
		sectionIntent.putExtra("launched_by_flipboard_activity", false);
		activity.startActivity(sectionIntent);
		// The transition must come after startActivity to apply to this switch.
		activity.overridePendingTransition(R.anim.activity_fade_top_tic, R.anim.activity_fade_top_toc);
		activity.finish();
	}
}
