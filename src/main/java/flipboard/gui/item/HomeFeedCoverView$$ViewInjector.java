package flipboard.gui.item;

import android.widget.ImageView;

import butterknife.ButterKnife;

import flipboard.gui.FLImageView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLTextView;
import flipboard.gui.section.AttributionSmall;

public class HomeFeedCoverView$$ViewInjector implements butterknife.ButterKnife.Injector<flipboard.gui.item.HomeFeedCoverView> {
  public void inject(ButterKnife.Finder finder, final flipboard.gui.item.HomeFeedCoverView target, Object source) {
    target.firstTitleView = (FLStaticTextView) finder.findOptionalView(source, 2131493285, null);
    target.secondTitleView = (FLStaticTextView) finder.findOptionalView(source, 2131493288, null);
    target.firstAttributionView = (AttributionSmall) finder.findOptionalView(source, 2131493286, null);
    target.secondAttributionView = (AttributionSmall) finder.findOptionalView(source, 2131493289, null);
    target.separatorView = finder.findOptionalView(source, 2131493287, null);
    target.titleView = (FLTextView) finder.findOptionalView(source, 2131493290, null);
    target.summaryView = (FLTextView) finder.findOptionalView(source, 2131493291, null);
    target.largeItemTitleView = (FLTextView) finder.findRequiredView(source, 2131493284, "field 'largeItemTitleView'");
    target.largeItemImageView = (FLImageView) finder.findRequiredView(source, 2131493382, "field 'largeItemImageView'");
    target.logoImageView = (ImageView) finder.findRequiredView(source, 2131493383, "field 'logoImageView'");
    target.largeItemAttributionView = (AttributionSmall) finder.findRequiredView(source, 2131493384, "field 'largeItemAttributionView'");
  }

  public void reset(flipboard.gui.item.HomeFeedCoverView target) {
    target.firstTitleView = null;
    target.secondTitleView = null;
    target.firstAttributionView = null;
    target.secondAttributionView = null;
    target.separatorView = null;
    target.titleView = null;
    target.summaryView = null;
    target.largeItemTitleView = null;
    target.largeItemImageView = null;
    target.logoImageView = null;
    target.largeItemAttributionView = null;
  }
}
