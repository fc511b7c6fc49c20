/*
 * Routes one launch to a single destination and then finishes itself. It reads the int page_type
 * extra, which defaults to 0. With a flipboard account, page type 1 opens a fragment screen titled
 * with the activity title string, with the social-networks settings flag set to false, and any
 * other value opens the profile. Without that account, account creation opens whatever page_type
 * holds.
 */
package flipboard.activities;


import flipboard.app.R;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import flipboard.service.FlipboardManager;

/**
 * Opens the social networks page, the profile or account creation, depending on the
 * "page_type" extra and whether a flipboard account exists.
 */
public class BriefingProfileShim extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final int pageType = getIntent().getIntExtra("page_type", 0);

        if (FlipboardManager.instance.user.hasAccount("flipboard")) {
            if (pageType == 1) {
                Intent i = GenericFragmentActivity.createFragmentIntent(this,
                        this.getResources().getString(R.string.title_activity), 2);
                i.putExtra("key_social_networks_is_settings", false);
                startActivity(i);
            } else {
                startActivity(new Intent(this, ProfileActivity.class));
            }
        } else {
            startActivity(new Intent(this, CreateAccountActivity.class));
        }

        finish();
    }
}
