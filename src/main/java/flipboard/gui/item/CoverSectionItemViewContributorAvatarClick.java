/*
 * Click listener for one contributor's avatar on a cover view. A tap opens that contributor's
 * section link through the cover view's openSocialShare and passes along the cover's own section.
 */
package flipboard.gui.item;

import android.view.View;

class CoverSectionItemViewContributorAvatarClick implements View.OnClickListener {
    final CoverSectionItemView coverView;
    final CoverSectionItemView$MagazineContributor contributor;
    
    /**
     * The contributor is fixed when the listener is built, so each avatar needs its own listener
     * instance.
     */
    CoverSectionItemViewContributorAvatarClick(CoverSectionItemView coverView, CoverSectionItemView$MagazineContributor contributor) {
        super();
        this.coverView = coverView;
        this.contributor = contributor;
    }
    
    @Override
    public void onClick(View v) {
        this.coverView.openSocialShare(this.contributor.link, this.coverView.section);
    }
}
