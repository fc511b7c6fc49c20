/*
 * Otto subscriber that renders one page of this fragment's section into the static
 * DetailActivity.snapshotBitmap when a snapshot message carries this section's id. It finds the
 * page's index from the message's page id. It allocates the bitmap once, at the size of the tablet
 * flip views. The bitmap is set back to null when there are no tablet views or no view at that
 * index.
 */
package flipboard.gui.section;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.squareup.otto.Subscribe;

import flipboard.activities.DetailActivity;
import flipboard.gui.flipping.FlipTransitionViews;

// Draws the requested page of this section into DetailActivity's snapshot bitmap.
class SectionFragment$DetailActivityCommunicationsLink {
    final SectionFragment fragment;

    SectionFragment$DetailActivityCommunicationsLink(SectionFragment fragment) {
        this.fragment = fragment;
    }

    @Subscribe
    public void onUpdateSnapshot(SectionFragment$DetailActivitySnapshotMessage message) {
        // Messages with a null id or another section's remoteid are ignored.
        if (message.sectionId != null && message.sectionId.equals(this.fragment.section.tocSection.remoteid)) {
            SectionFragment sectionFragment = this.fragment;
            String pageId = message.pageId;
            FlipTransitionViews flipTransitionViews = sectionFragment.tabletViews;
            if (flipTransitionViews != null) {
                int index = sectionFragment.indexOfItem(pageId);
                // Allocation is skipped until the views are laid out with non-zero size; the
                // bitmap then stays null and nothing is drawn.
                if (DetailActivity.snapshotBitmap == null && sectionFragment.tabletViews.getWidth() > 0 && sectionFragment.tabletViews.getHeight() > 0) {
                    // RGB_565 uses 2 bytes per pixel with no alpha, so 800x1280 needs about 2 MB.
                    DetailActivity.snapshotBitmap = Bitmap.createBitmap(sectionFragment.tabletViews.getWidth(), sectionFragment.tabletViews.getHeight(), Bitmap.Config.RGB_565);
                }
                if (DetailActivity.snapshotBitmap != null) {
                    Canvas canvas = new Canvas(DetailActivity.snapshotBitmap);
                    View view = flipTransitionViews.getFlippableContent(index);
                    if (view != null) {
                        view.draw(canvas);
                        return;
                    } else {
                        // A missing view at the index leaves no snapshot rather than an old one.
                        DetailActivity.snapshotBitmap = null;
                        return;
                    }
                }
                return;
            }
            // Reached only without tablet views, so no snapshot is kept.
            DetailActivity.snapshotBitmap = null;
        }
    }
}
