/*
 * Holds the display data for one magazine contributor of a cover section view: its title, image
 * and section link, plus the owning view.
 */
package flipboard.gui.item;

import flipboard.model.FeedSectionLink;
import flipboard.model.Image;

class CoverSectionItemView$MagazineContributor {
    final CoverSectionItemView sectionView;
    String title;
    Image image;
    FeedSectionLink link;
    
    public CoverSectionItemView$MagazineContributor(CoverSectionItemView view, String title, Image image, FeedSectionLink link) {
        super();
        this.sectionView = view;
        this.title = title;
        this.image = image;
        this.link = link;
    }
}
