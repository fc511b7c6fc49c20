/*
 * Dialog adapter that, when confirmed, keeps the item on the activity and opens the read-later
 * login screen, asking it to finish once login succeeds.
 */
package flipboard.util;

import android.content.Intent;
import android.support.v4.app.DialogFragment;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.ReadLaterActivity;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.model.FeedItem;

final class SocialHelperReadLaterLogin extends FLDialogAdapter {
    final FlipboardActivity activity;
    final FeedItem feedItem;

    SocialHelperReadLaterLogin(FlipboardActivity flipboardActivity, FeedItem feedItem) {
        this.activity = flipboardActivity;
        this.feedItem = feedItem;
    }

    @Override
    public final void onPositive(DialogFragment fragment) {
        // The item goes on the activity's own field, because this adapter registers no listener
        // for the result of request code 1.
        this.activity.feedItem = this.feedItem;
        Intent intent = new Intent(this.activity, ReadLaterActivity.class).putExtra("finishOnSuccessfulLogin", true);
        this.activity.startActivityForResult(intent, 1);
    }
}
