/*
 * Binds the four tile views of a MagazineTileHolder from an inflated tile layout through
 * ButterKnife's Finder, and clears them again on reset.
 */
package flipboard.gui.section.component;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import flipboard.app.R;
import flipboard.gui.FLImageView;

// ButterKnife finds this class by its name.
public class MagazineTileHolder$$ViewInjector implements butterknife.ButterKnife.Injector<MagazineTileHolder> {
    public void inject(Finder finder, MagazineTileHolder target, Object source) {
        // findRequiredView fails with the quoted field description when the id is absent, so every
        // one of these ids must exist in the inflated tile layout.
        target.image = (FLImageView) finder.findRequiredView(source, R.id.magazine_tile_image, "field 'imageView'");
        target.title = (TextView) finder.findRequiredView(source, R.id.magazine_tile_title, "field 'titleTextView'");
        target.icon = (ImageView) finder.findRequiredView(source, R.id.magazine_tile_icon, "field 'icon'");
        target.type = (TextView) finder.findRequiredView(source, R.id.magazine_tile_type, "field 'typeTextView'");
    }

    public void reset(MagazineTileHolder target) {
        target.image = null;
        target.title = null;
        target.icon = null;
        target.type = null;
    }
}
