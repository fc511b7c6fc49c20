/*
 * Applies a debug layout choice to the post item view held by the debug option handler. Only a
 * view whose item layout is a PostItemPhone is changed. Indexes 0 to 4 force a fixed layout, 5
 * resets it, and any other index does nothing.
 */
package flipboard.gui.section;

import android.content.DialogInterface;
import android.view.View;

import flipboard.gui.section.item.PostItemPhone;
import flipboard.gui.section.item.PostItemPhone$Layout;
import flipboard.gui.section.item.PostItemView;

class SectionFragmentPostLayoutOptionClick implements DialogInterface.OnClickListener {
    final SectionFragmentItemDebugOptionClick parent;

    SectionFragmentPostLayoutOptionClick(SectionFragmentItemDebugOptionClick parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The parent's view must be a PostItemView, since it is cast without a check; the debug
        // handler opens this submenu only for such views.
        PostItemView.ItemLayout itemLayout = ((PostItemView) this.parent.view).getItemLayout();
        if (itemLayout instanceof PostItemPhone) {
            PostItemPhone postItemPhone = (PostItemPhone) itemLayout;
            if (which == 0) {
                postItemPhone.setLayout(PostItemPhone$Layout.IMAGE_TOP);
            } else if (which == 1) {
                postItemPhone.setLayout(PostItemPhone$Layout.IMAGE_RIGHT);
            } else if (which == 2) {
                postItemPhone.setLayout(PostItemPhone$Layout.IMAGE_RIGHT_FULL_HEIGHT);
            } else if (which == 3) {
                postItemPhone.setLayout(PostItemPhone$Layout.FULL_BLEED);
            } else if (which == 4) {
                postItemPhone.setLayout(PostItemPhone$Layout.NO_IMAGE);
            } else if (which == 5) {
                // Reset undoes a forced layout by hand. It clears the applied flag and the chosen
                // layout, removes the excerpt's block, makes the image visible again, and requests
                // a new layout of the container.
                postItemPhone.layoutApplied = false;
                postItemPhone.excerpt.setBlock(null, 0, 0);
                postItemPhone.image.setVisibility(View.VISIBLE);
                postItemPhone.layout = null;
                postItemPhone.container.requestLayout();
            }
        }
    }
}
