/*
 * Click listener that opens the settings screen at the international content guides preference,
 * with request code 3 so the result returns to the adapter's activity, and plays the push-left-in
 * transition.
 */
package flipboard.gui;

import android.view.View;

import flipboard.app.R;
import flipboard.util.ActivityUtil;

class ContentDrawerListItemAdapterContentGuidesClick implements View.OnClickListener {
    final ContentDrawerListItemAdapter adapter;

    ContentDrawerListItemAdapterContentGuidesClick(ContentDrawerListItemAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        this.adapter.activity.startActivityForResult(ActivityUtil.createSettingsIntent(this.adapter.activity, 0, "pref_international_content_guides"), 3);
        // overridePendingTransition has to follow the launch directly to apply to it.
        this.adapter.activity.overridePendingTransition(R.anim.push_left_in, R.anim.hold);
    }
}
