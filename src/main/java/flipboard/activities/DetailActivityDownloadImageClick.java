/*
 * Menu action that saves the activity's current image. It wraps the image URL in a new FeedItem
 * with only a large image URL set and hands it to ImageSave with the section. It returns true to
 * consume the click.
 */
package flipboard.activities;

import android.view.MenuItem;

import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.util.ImageSave;

class DetailActivityDownloadImageClick implements MenuItem.OnMenuItemClickListener {

    final DetailActivity activity;

    DetailActivityDownloadImageClick(DetailActivity activity) { this.activity = activity; }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        FeedItem feedItem = new FeedItem();
        Image image = new Image();
        feedItem.image = image;
        image.largeURL = activity.imageUrl;
        ImageSave.saveImage(activity, feedItem, activity.section);
        return true;
    }
}
