/*
 * Looks up the cover view's child views by id in a source and later clears them. inject must run
 * after the layout is inflated. It fills seven fields with optional lookups and four with required
 * ones, and reset sets all eleven back to null so the view stops holding those children.
 */
package flipboard.gui.item;

import android.widget.ImageView;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLTextView;
import flipboard.gui.section.AttributionSmall;

public class HomeFeedCoverView$$ViewInjector implements butterknife.ButterKnife.Injector<flipboard.gui.item.HomeFeedCoverView> {
  /**
   * An optional lookup leaves its field null when the id is missing from the inflated layout, so
   * either layout may leave these views out.
   */
  public void inject(ButterKnife.Finder finder, final flipboard.gui.item.HomeFeedCoverView target, Object source) {
    target.firstTitleView = (FLStaticTextView) finder.findOptionalView(source, R.id.first_title, null);
    target.secondTitleView = (FLStaticTextView) finder.findOptionalView(source, R.id.second_title, null);
    target.firstAttributionView = (AttributionSmall) finder.findOptionalView(source, R.id.first_attribution, null);
    target.secondAttributionView = (AttributionSmall) finder.findOptionalView(source, R.id.second_attribution, null);
    target.separatorView = finder.findOptionalView(source, R.id.separator, null);
    target.titleView = (FLTextView) finder.findOptionalView(source, R.id.home_feed_cover_view_title, null);
    target.summaryView = (FLTextView) finder.findOptionalView(source, R.id.summary, null);
    // A required lookup fails, naming the quoted field, when its id is missing; onMeasure and
    // onLayout use these four views in both layouts.
    target.largeItemTitleView = (FLTextView) finder.findRequiredView(source, R.id.large_item_title, "field 'largeItemTitleView'");
    target.largeItemImageView = (FLImageView) finder.findRequiredView(source, R.id.large_item_image, "field 'largeItemImageView'");
    target.logoImageView = (ImageView) finder.findRequiredView(source, R.id.logo_image, "field 'logoImageView'");
    target.largeItemAttributionView = (AttributionSmall) finder.findRequiredView(source, R.id.large_item_attribution, "field 'largeItemAttributionView'");
  }

  /**
   * Clears every field that inject set, including the optional ones.
   */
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
