/*
 * A JSON-mapped section description that carries display, ownership and sharing fields, plus the
 * commentary handling it inherits from HasCommentaryItem. Both commentary setters post their work
 * to the main thread through FlipboardManager, so the commentary is written there and observers
 * are notified from there. Null input is ignored without posting anything. shouldFetchActivity
 * compares the stored expiry against a threshold that the caller supplies.
 */
package flipboard.model;

import flipboard.service.FlipboardManager;
import flipboard.service.Section$MagazineVisibility;

public class FeedSection extends HasCommentaryItem {

    public String magazineTarget;

    public String title;
    public String partnerId;
    public String userid;
    public String service;
    public String feedType;
    public String type;
    public String socialId;
    public String remoteid;
    public String remoteidToShare;
    public String unreadRemoteid;
    public boolean _private;
    public Author author;
    public Image image;
    public Image tileImage;
    public Image brick;
    public String description;
    public boolean enumerated;
    public boolean canShare;
    public boolean shouldWaitForSidebar;
    public String campaignTarget;
    public Section$MagazineVisibility magazineVisibility;
    public boolean magazineCanChangeVisibility;
    public boolean showLogotypeImage;
    public String noContentDisplayStyle;
    public String authorUsername;
    public String authorDisplayName;
    public String authorDescription;
    public Image authorImage;
    public String ecommerceCheckoutURL;

    /**
     * Returns whichever URL the Image itself picks, or null when no image is set.
     */
    public String getImage() {
        if (this.image != null)
            return this.image.getImage();
        else
            return null;
    }

    @Override
    public void setActivity(final CommentaryResult.Item activity, final long activityExpires) {
        if (activity != null) {
            FlipboardManager.instance.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ensureCommentary();
                    FeedSection.this.activityExpires = activityExpires;
                    boolean hasChanged = commentary.hasChanged(activity);
                    commentary = commentary.withActivity(activity);
                    if (hasChanged) {
                        notifyCommentaryChanged();
                    }
                }
            });
        }
    }

    @Override
    public void setCommentary(final CommentaryResult.Item newCommentary) {
        if (newCommentary != null) {
            FlipboardManager.instance.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    commentary = newCommentary;
                    notifyCommentaryChanged();
                }
            });
        }
    }

    /**
     * True once the expiry is at or before the threshold. An expiry never set stays 0, so with a
     * threshold of 1000 this returns true and a new section fetches.
     */
    public boolean shouldFetchActivity(long activityThreshold) {
        return activityExpires <= activityThreshold;
    }
}
