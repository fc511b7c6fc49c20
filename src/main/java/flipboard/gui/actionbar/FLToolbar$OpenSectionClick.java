/*
 * Click listener that starts the intent built by the section for the toolbar's activity and marks
 * it as launched by the sstream rather than by the Flipboard activity. It then applies a custom
 * transition and finishes the current activity.
 */
package flipboard.gui.actionbar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import flipboard.app.R;
import flipboard.service.Section;

public class FLToolbar$OpenSectionClick implements View.OnClickListener {
    final FLToolbar toolbar;
    final Section section;
    final Bundle bundle;

    public FLToolbar$OpenSectionClick(FLToolbar toolbar, Section section, Bundle bundle) {
        this.toolbar = toolbar;
        this.section = section;
        this.bundle = bundle;
    }

    @Override
    public void onClick(View view) {
        Intent intent = section.getIntent(toolbar.activity, bundle);
        intent.putExtra("launched_by_flipboard_activity", false);
        intent.putExtra("launched_by_sstream", true);
        toolbar.activity.startActivity(intent);
        // overridePendingTransition has to follow startActivity to affect this switch.
        toolbar.activity.overridePendingTransition(R.anim.section_switch_enter, R.anim.section_switch_exit);
        toolbar.activity.finish();
    }
}
