/*
 * Shows one of two share dialogs over an empty layout, chosen by flags in the launching intent's
 * extras. The extras are read in onCreate and handed to whichever dialog is shown once fragments
 * resume.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;

import flipboard.app.R;
import flipboard.gui.dialog.FLDialogFragment;

public class SharePromoteActivity extends FlipboardActivity {
    private Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.empty_activity);
        Intent i = getIntent();
        extras = i.getExtras();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // The magazine-share flag is checked first, so if both flags are true only that dialog
        // appears. If neither is set, nothing is shown.
        if (extras.getBoolean("flipboard.extra.show.share.magazine", false)) {
            new SharePromoteFragment(extras).showIfActive(this, "share_promote");
        } else if (extras.getBoolean("flipboard.extra.show.also.flipped", false)) {
            FLDialogFragment fragment = AlsoFlippedFragment.newInstance();
            fragment.setArguments(extras);
            fragment.showIfActive(this, "also_flipped");
        }
    }
}
