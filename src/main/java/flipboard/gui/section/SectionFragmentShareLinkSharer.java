/*
 * Finishes a share-link request on the main thread by sharing the returned link. With the invite
 * flag set, it shares the section's cover item with the link and permalink and logs an
 * invite_contributor usage event. Otherwise it wraps the link in a new section-type feed item,
 * adds that item to the section's pending items and opens the share options for it.
 */
package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.usage.UsageEvent;



import flipboard.util.SocialHelper;

import java.util.Collections;

class SectionFragmentShareLinkSharer implements Runnable {
    final FLObject meta;
    final String url;
    final SectionFragmentShareLinkObserver parent;

    SectionFragmentShareLinkSharer(SectionFragmentShareLinkObserver parent, FLObject meta, String url) {
        this.parent = parent;
        this.meta = meta;
        this.url = url;
    }

    @Override
    public void run() {
        // The progress dialog is dismissed before the activity check, so it closes even when the
        // fragment has no activity.
        this.parent.progressDialog.dismiss();
        FlipboardActivity attachedActivity = this.parent.fragment.getFlipboardActivity();
        if (attachedActivity != null) {
            if (this.parent.inviteContributor) {
                String permalink;
                if (this.meta != null) {
                    // Meta is optional; without it the item is shared with a null permalink.
                    permalink = this.meta.getString("permalink");
                } else {
                    permalink = null;
                }
                SocialHelper.shareItem(attachedActivity, this.parent.fragment.sectionCoverItem, this.url, permalink);
                UsageEvent usageEvent = new UsageEvent(UsageEvent.EventAction.invite_contributor, UsageEvent.EventCategory.general);
                usageEvent.set(UsageEvent.CommonEventData.section_id, this.parent.fragment.section.tocSection.remoteid).set(UsageEvent.CommonEventData.url, this.url).set(UsageEvent.CommonEventData.partner_id, this.parent.fragment.section.meta.partnerId);
                usageEvent.submit();
                return;
            }
            FeedItem feedItem = new FeedItem();
            feedItem.sourceURL = this.url;
            feedItem.type = "section";
            // The id carries the creation time in milliseconds, so shares made in different
            // milliseconds add distinct pending items.
            feedItem.id = "shared_section_" + System.currentTimeMillis();
            this.parent.fragment.section.addPendingItems(Collections.singletonList(feedItem));
            Section section = this.parent.fragment.section;
            attachedActivity.getString(R.string.share_section);
            SocialHelper.showShareOptions(feedItem, section, attachedActivity);
        }
    }
}
