/*
 * Dialog click listener that closes an optional popover and opens the linked section, passing a
 * bundle that records where the navigation came from.
 */
package flipboard.util;

import android.content.DialogInterface;
import android.os.Bundle;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.FLPopoverWindow;
import flipboard.model.FeedSectionLink;
import flipboard.service.Section;

final class SocialHelperShowSectionClick implements DialogInterface.OnClickListener {
    final FLPopoverWindow popover;
    final Section section;
    final FeedSectionLink link;
    final FlipboardActivity activity;

    SocialHelperShowSectionClick(FLPopoverWindow popoverWindow, Section section, FeedSectionLink feedSectionLink, FlipboardActivity flipboardActivity) {
        this.popover = popoverWindow;
        this.section = section;
        this.link = feedSectionLink;
        this.activity = flipboardActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // The popover may be null, in which case only the section opens.
        if (this.popover != null) {
            this.popover.dismiss();
        }
        Bundle bundle = new Bundle();
        bundle.putString("source", "sectionLink");
        // The origin id comes from section.tocSection, so both must be non-null when the click
        // happens.
        bundle.putString("originSectionIdentifier", this.section.tocSection.remoteid);
        // The link type is always recorded as magazine, whatever the link is.
        bundle.putString("linkType", "magazine");
        SocialHelper.openSectionFromContext(new Section(this.link), this.activity, bundle);
    }
}
