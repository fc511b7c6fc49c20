package flipboard.util;

import android.content.DialogInterface;

import flipboard.activities.FlipboardActivity;
import flipboard.model.FeedItem;
import flipboard.service.Section;

final class SocialHelperClosure24 implements DialogInterface.OnClickListener {
    final FlipboardActivity activity;
    final Section section;
    final FeedItem feedItem;

    SocialHelperClosure24(FlipboardActivity flipboardActivity, Section section, FeedItem feedItem) {
        this.activity = flipboardActivity;
        this.section = section;
        this.feedItem = feedItem;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        SocialHelper.showMuteDialog(this.activity, this.section, this.feedItem);
    }
}
