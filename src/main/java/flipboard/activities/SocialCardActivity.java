/*
 * Shows a single feed item's social card by hosting a SocialCardFragment in a container. The
 * activity finishes immediately if the inherited current item is null. On first creation it builds
 * the fragment, gives it the item, the section and navigation details from the intent, and adds it
 * under a tag. On recreation it looks the fragment up by that tag instead. Send clicks are
 * forwarded to the fragment.
 */
package flipboard.activities;

import android.os.Bundle;
import android.view.View;

import flipboard.app.R;
import flipboard.usage.UsageEvent;

/**
 * A simple activity that hosts the social card UI.
 */
public class SocialCardActivity extends FeedActivity {
    SocialCardFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_card);
        if (currentItem == null) {
            finish();
            return;
        }
        // Only a fresh start builds the fragment. After recreation the fragment manager restores
        // the old one, so adding another would show two.
        if (savedInstanceState == null) {
            fragment = new SocialCardFragment();
            fragment.setItem(currentItem);
            fragment.section = this.section;
            String navFrom = getIntent().getStringExtra("extraNavFrom");
            if (navFrom != null) {
                // valueOf throws IllegalArgumentException if the extra is not the name of a
                // SocialCardNavFrom constant.
                fragment.navFrom = UsageEvent.SocialCardNavFrom.valueOf(navFrom);
            }
            // The origin-section and discovery extras are copied only when the intent sets
            // launched_by_sstream. The previous section is looked up by remote id only when an
            // origin id is given.
            if (getIntent().getBooleanExtra("launched_by_sstream", false)) {
                String originSectionId = getIntent().getStringExtra("extra_origin_section_id");
                Bundle sectionArgs = getIntent().getBundleExtra("extra_content_discovery_from_source");
                String sectionKey = getIntent().getStringExtra("extra_flipboard_button_title");
                fragment.hasPreviousSection = launchedByFlipboard;
                fragment.previousSection = originSectionId == null ? null : fragment.flipboardManager.user.getSectionByRemoteId(originSectionId);
                fragment.sectionArgs = sectionArgs;
                fragment.sectionKey = sectionKey;
            }
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment, "social_card").commit();

        } else {
            fragment = (SocialCardFragment) getSupportFragmentManager().findFragmentByTag("social_card");
        }
    }

    public void send(View view) {
        // Does nothing until onCreate has set the fragment.
        if (fragment != null) {
            fragment.send(view);
        }
    }
}
