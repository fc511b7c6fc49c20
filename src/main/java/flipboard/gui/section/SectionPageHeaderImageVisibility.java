/*
 * Shows or hides the header image from a Boolean stream value: true gives VISIBLE (0) and false
 * gives GONE (8), so a hidden image takes no layout space.
 */
package flipboard.gui.section;

import android.widget.ImageView;

import rx.functions.Action1;

class SectionPageHeaderImageVisibility
    implements Action1
{
    final SectionPage page;
    final ImageView imageView;

    SectionPageHeaderImageVisibility(SectionPage page, ImageView imageView)
    {
        this.page = page;
        this.imageView = imageView;
    }

    @Override
    public void call(Object visible)
    {
        imageView.setVisibility(((Boolean)visible).booleanValue() ? 0 : 8);
    }
}
