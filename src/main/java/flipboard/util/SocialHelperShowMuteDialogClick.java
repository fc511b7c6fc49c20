/*
 * Dialog click listener that opens the mute dialog for the stored activity, section and item,
 * whichever button or row was clicked.
 */
package flipboard.util;

import android.content.DialogInterface;

import flipboard.activities.FlipboardActivity;
import flipboard.model.FeedItem;
import flipboard.service.Section;

final class SocialHelperShowMuteDialogClick implements DialogInterface.OnClickListener {
    final FlipboardActivity activity;
    final Section section;
    final FeedItem feedItem;

    SocialHelperShowMuteDialogClick(FlipboardActivity flipboardActivity, Section section, FeedItem feedItem) {
        this.activity = flipboardActivity;
        this.section = section;
        this.feedItem = feedItem;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Makes the same call as the mute-author option Runnable, but in a form usable as an
        // OnClickListener.
        SocialHelper.showMuteDialog(this.activity, this.section, this.feedItem);
    }
}
