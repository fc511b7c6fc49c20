/*
 * Binds the five child views of a TocGridTile, looked up by resource id, into its public fields
 * and can later clear them; the description string given to each lookup names the field to report
 * if its view is missing.
 */
package flipboard.gui.personal;

import butterknife.ButterKnife.Finder;

import flipboard.app.R;
import flipboard.gui.FLBusyView;
import flipboard.gui.FLImageView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLTextView;

public class TocGridTile$$ViewInjector implements butterknife.ButterKnife.Injector<TocGridTile> {
  /**
   * Every view is required, so a layout lacking any of these ids fails here rather than leaving a
   * null field.
   */
  public void inject(Finder finder, TocGridTile tile, Object source) {
    tile.title = (FLTextView) finder.findRequiredView(source, R.id.toc_grid_tile_title, "field 'title'");
    tile.image = (FLImageView) finder.findRequiredView(source, R.id.toc_grid_tile_image, "field 'image'");
    tile.message = (FLStaticTextView) finder.findRequiredView(source, R.id.message, "field 'message'");
    tile.gradient = finder.findRequiredView(source, R.id.gradient, "field 'gradient'");
    tile.spinner = (FLBusyView) finder.findRequiredView(source, R.id.spinner, "field 'spinner'");
  }

  /**
   * Nulls all five fields, releasing the tile's references to its child views.
   */
  public void reset(TocGridTile tile) {
    tile.title = null;
    tile.image = null;
    tile.message = null;
    tile.gradient = null;
    tile.spinner = null;
  }
}
