package flipboard.gui.section;

import android.widget.ImageView;

import rx.functions.Action1;

class SectionPageHeaderImageVisibility
    implements Action1
{
    final SectionPage page;
    final ImageView imageView;

    SectionPageHeaderImageVisibility(SectionPage sectionpage, ImageView imageview)
    {
        page = sectionpage;
        imageView = imageview;
    }

    @Override
    public void call(Object obj)
    {
        imageView.setVisibility(((Boolean)obj).booleanValue() ? 0 : 8);
    }
}
