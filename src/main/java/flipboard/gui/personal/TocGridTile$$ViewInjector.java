package flipboard.gui.personal;

import butterknife.ButterKnife.Finder;

import flipboard.gui.FLBusyView;
import flipboard.gui.FLImageView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLTextView;

public class TocGridTile$$ViewInjector implements butterknife.ButterKnife.Injector<TocGridTile> {
  public void inject(Finder finder, TocGridTile tile, Object source) {
    tile.title = (FLTextView) finder.findRequiredView(source, 2131493444, "field 'title'");
    tile.image = (FLImageView) finder.findRequiredView(source, 2131493445, "field 'image'");
    tile.message = (FLStaticTextView) finder.findRequiredView(source, 2131493446, "field 'message'");
    tile.gradient = finder.findRequiredView(source, 2131493414, "field 'gradient'");
    tile.spinner = (FLBusyView) finder.findRequiredView(source, 2131493447, "field 'spinner'");
  }

  public void reset(TocGridTile tile) {
    tile.title = null;
    tile.image = null;
    tile.message = null;
    tile.gradient = null;
    tile.spinner = null;
  }
}
