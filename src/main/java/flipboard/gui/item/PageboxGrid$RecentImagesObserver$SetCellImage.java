/*
 * Runnable that loads a recent image into the icon of one pagebox grid cell.
 */
package flipboard.gui.item;

import android.view.View;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.model.RecentImage;

class PageboxGrid$RecentImagesObserver$SetCellImage implements Runnable {
    final PageboxGrid$RecentImagesObserver outer;
    final View view;
    final RecentImage image;

    PageboxGrid$RecentImagesObserver$SetCellImage(PageboxGrid$RecentImagesObserver outer, View view, RecentImage image) {
        this.outer = outer;
        this.view = view;
        this.image = image;
    }

    /**
     * The cell's measured width picks the image size, so the cell must already be measured. Before
     * measurement the width is 0.
     */
    @Override
    public void run() {
        ((FLImageView)view.findViewById(R.id.icon)).setImage(image.getBestUrl(view.getMeasuredWidth()));
    }
}
