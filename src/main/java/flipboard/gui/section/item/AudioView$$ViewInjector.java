/*
 * Binds AudioView's child view fields to views found by id in the given source, and unbinds them
 * again. inject looks up each id with findRequiredView, which fails with the quoted field name
 * when the view is missing, then casts the view to the field's type. reset sets each of those
 * fields back to null.
 */
package flipboard.gui.section.item;

import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.FLBusyView;
import flipboard.gui.FLImageView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLTextView;
import flipboard.gui.section.AttributionServiceInfo;
import flipboard.gui.section.ItemActionBar;

public class AudioView$$ViewInjector implements butterknife.ButterKnife.Injector<AudioView> {
  /**
   * All nine fields are bound, so an AudioView layout must contain each of these ids with a view
   * of the matching type.
   */
  public void inject(ButterKnife.Finder finder, final AudioView target, Object source) {
    target.titleView = (FLStaticTextView) finder.findRequiredView(source, R.id.audio_title, "field 'titleView'");
    target.durationView = (FLTextView) finder.findRequiredView(source, R.id.duration, "field 'durationView'");
    target.subtitleView = (FLTextView) finder.findRequiredView(source, R.id.audio_subtitle, "field 'subtitleView'");
    target.imageView = (FLImageView) finder.findRequiredView(source, R.id.audio_thumbnail, "field 'imageView'");
    target.attributionService = (AttributionServiceInfo) finder.findRequiredView(source, R.id.audio_attribution_bar_padding, "field 'attributionService'");
    target.itemActionBar = (ItemActionBar) finder.findRequiredView(source, R.id.item_action_bar, "field 'itemActionBar'");
    target.playOverlay = (ImageView) finder.findRequiredView(source, R.id.play_overlay, "field 'playOverlay'");
    target.loadingIndicator = (FLBusyView) finder.findRequiredView(source, R.id.loading_indicator, "field 'loadingIndicator'");
    target.contentContainer = (LinearLayout) finder.findRequiredView(source, R.id.audio_content_container, "field 'contentContainer'");
  }

  /**
   * After reset the fields are null, so AudioView code that uses them must not run until inject is
   * called again.
   */
  public void reset(AudioView target) {
    target.titleView = null;
    target.durationView = null;
    target.subtitleView = null;
    target.imageView = null;
    target.attributionService = null;
    target.itemActionBar = null;
    target.playOverlay = null;
    target.loadingIndicator = null;
    target.contentContainer = null;
  }
}
