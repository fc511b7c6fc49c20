/*
 * Copies the eight child views of a SectionLinkItemView out of an inflated layout into its public
 * fields, and clears them again. inject looks up each resource id through ButterKnife's Finder,
 * casts the result to the field's type and stores it. reset nulls the same fields, so no reference
 * to the old views is kept.
 */
package flipboard.gui.section.item;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife.Finder;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;
import flipboard.gui.FollowButton;
import flipboard.gui.section.AttributionServiceInfo;
import flipboard.gui.section.ItemActionBar;

public class SectionLinkItemView$$ViewInjector implements butterknife.ButterKnife.Injector<SectionLinkItemView> {
  /**
   * Every lookup is required, so a missing id makes findRequiredView fail instead of leaving a
   * field null; the quoted string is only the label used in that failure message. A view of a
   * different type fails at the cast.
   */
  public void inject(Finder finder, final SectionLinkItemView target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.section_link_item_view_image, "field 'image'");
    target.image = (FLImageView) view;
    view = finder.findRequiredView(source, R.id.section_link_item_view_name, "field 'name'");
    target.title = (FLTextView) view;
    view = finder.findRequiredView(source, R.id.section_link_item_view_author, "field 'author'");
    target.author = (FLTextView) view;
    view = finder.findRequiredView(source, R.id.section_link_item_view_description, "field 'description'");
    target.description = (FLTextView) view;
    view = finder.findRequiredView(source, R.id.follow_button, "field 'followButton'");
    target.followButton = (FollowButton) view;
    view = finder.findRequiredView(source, R.id.item_action_bar, "field 'itemActionBar'");
    target.itemActionBar = (ItemActionBar) view;
    view = finder.findRequiredView(source, R.id.attribution_service, "field 'attributionService'");
    target.attributionService = (AttributionServiceInfo) view;
    view = finder.findRequiredView(source, R.id.content_container, "field 'contentContainer'");
    target.contentContainer = (FrameLayout) view;
  }

  /**
   * Nulls exactly the fields inject filled, in the same order.
   */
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
