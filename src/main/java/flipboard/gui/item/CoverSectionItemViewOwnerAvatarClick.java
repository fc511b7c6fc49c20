/*
 * Click listener for the owner avatar on a cover view. A tap opens the link of the first entry in
 * the cover's contributor list, with the cover's section.
 */
package flipboard.gui.item;

import android.view.View;

import flipboard.model.FeedSectionLink;

class CoverSectionItemViewOwnerAvatarClick implements View.OnClickListener {
    final CoverSectionItemView coverView;
    
    CoverSectionItemViewOwnerAvatarClick(CoverSectionItemView coverView) {
        super();
        this.coverView = coverView;
    }
    
    @Override
    public void onClick(View v) {
        // Opens the section of the first contributor, if there is one
        if(!this.coverView.contributors.isEmpty()) {
            // The list is read when tapped, not when the listener is built, so changes to the
            // contributors after binding take effect.
            FeedSectionLink feedSectionLink = this.coverView.contributors.get(0).link;
            this.coverView.openSocialShare(feedSectionLink, this.coverView.section);
        }
    }
}
