/*
 * Hosts the profile fragment under a white toolbar with a divider.
 */
package flipboard.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.section.ProfileFragmentScrolling;

/** Shows the user's profile page. */
public class ProfileActivity extends FlipboardActivity {
    FLToolbar toolbar;
    View fragmentContainer;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.generic_fragment_activity);
        // Must follow setContentView so the injector can find the toolbar and container, both used
        // right after.
        ButterKnife.inject(this);

        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.profile);
        toolbar.setBackgroundColor(Color.WHITE);
        toolbar.setDividerEnabled(true);

        // Adds the fragment only on a fresh start; after recreation the fragment manager restores
        // the existing PROFILE fragment, and adding again would stack a second copy.
        if (state == null) getSupportFragmentManager().beginTransaction()
            .add(fragmentContainer.getId(), ProfileFragmentScrolling.newInstance(), "PROFILE")
            .commit();
    }
}
