package flipboard.gui.section.item;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife.Finder;

import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;
import flipboard.gui.FollowButton;
import flipboard.gui.section.AttributionServiceInfo;
import flipboard.gui.section.ItemActionBar;

public class SectionLinkItemView$$ViewInjector implements butterknife.ButterKnife.Injector<SectionLinkItemView> {
  public void inject(Finder finder, final SectionLinkItemView target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131493601, "field 'image'");
    target.image = (FLImageView) view;
    view = finder.findRequiredView(source, 2131493603, "field 'name'");
    target.title = (FLTextView) view;
    view = finder.findRequiredView(source, 2131493604, "field 'author'");
    target.author = (FLTextView) view;
    view = finder.findRequiredView(source, 2131493605, "field 'description'");
    target.description = (FLTextView) view;
    view = finder.findRequiredView(source, 2131493274, "field 'followButton'");
    target.followButton = (FollowButton) view;
    view = finder.findRequiredView(source, 2131493040, "field 'itemActionBar'");
    target.itemActionBar = (ItemActionBar) view;
    view = finder.findRequiredView(source, 2131493032, "field 'attributionService'");
    target.attributionService = (AttributionServiceInfo) view;
    view = finder.findRequiredView(source, 2131493602, "field 'contentContainer'");
    target.contentContainer = (FrameLayout) view;
  }

  public void reset(SectionLinkItemView target) {
    target.image = null;
    target.title = null;
    target.author = null;
    target.description = null;
    target.followButton = null;
    target.itemActionBar = null;
    target.attributionService = null;
    target.contentContainer = null;
  }
}
