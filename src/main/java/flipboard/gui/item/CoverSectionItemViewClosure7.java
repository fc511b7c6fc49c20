package flipboard.gui.item;

import android.view.View;

import flipboard.model.FeedSectionLink;

class CoverSectionItemViewClosure7 implements View.OnClickListener {
    final CoverSectionItemView coverView;
    
    CoverSectionItemViewClosure7(CoverSectionItemView coverView) {
        super();
        this.coverView = coverView;
    }
    
    @Override
    public void onClick(View v) {
        // Opens the section of the first contributor, if there is one
        if(!this.coverView.contributors.isEmpty()) {
            FeedSectionLink feedSectionLink = this.coverView.contributors.get(0).link;
            this.coverView.openSocialShare(feedSectionLink, this.coverView.section);
        }
    }
}
