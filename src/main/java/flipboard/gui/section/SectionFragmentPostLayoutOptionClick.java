package flipboard.gui.section;

import android.content.DialogInterface;

import flipboard.gui.section.item.PostItemPhone;
import flipboard.gui.section.item.PostItemPhone$Layout;
import flipboard.gui.section.item.PostItemView;

class SectionFragmentPostLayoutOptionClick implements DialogInterface.OnClickListener {
    final SectionFragmentItemDebugOptionClick parent;

    SectionFragmentPostLayoutOptionClick(SectionFragmentItemDebugOptionClick parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        PostItemView.ItemLayout itemLayout = ((PostItemView) this.parent.view).getItemLayout();
        if (itemLayout instanceof PostItemPhone) {
            PostItemPhone postItemPhone = (PostItemPhone) itemLayout;
            if (i == 0) {
                postItemPhone.setLayout(PostItemPhone$Layout.IMAGE_TOP);
            } else if (i == 1) {
                postItemPhone.setLayout(PostItemPhone$Layout.IMAGE_RIGHT);
            } else if (i == 2) {
                postItemPhone.setLayout(PostItemPhone$Layout.IMAGE_RIGHT_FULL_HEIGHT);
            } else if (i == 3) {
                postItemPhone.setLayout(PostItemPhone$Layout.FULL_BLEED);
            } else if (i == 4) {
                postItemPhone.setLayout(PostItemPhone$Layout.NO_IMAGE);
            } else if (i == 5) {
                postItemPhone.layoutApplied = false;
                postItemPhone.excerpt.setBlock(null, 0, 0);
                postItemPhone.image.setVisibility(0);
                postItemPhone.layout = null;
                postItemPhone.container.requestLayout();
            }
        }
    }
}
