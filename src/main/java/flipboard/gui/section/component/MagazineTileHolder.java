/*
 * Caches the image, title, icon and type views of one magazine tile, so recycled grid cells can be
 * rebound without new lookups. resetTile clears a recycled tile before it is bound again.
 */
package flipboard.gui.section.component;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import flipboard.gui.FLImageView;

public class MagazineTileHolder {
    final MagazineGridComponent component;

    protected MagazineTileHolder(MagazineGridComponent component) {
        this.component = component;
    }

    protected FLImageView image;
    protected TextView title;
    protected ImageView icon;
    protected TextView type;

    static void resetTile(MagazineTileHolder holder) {
        holder.image.reset();
        holder.title.setText("");
        holder.icon.setImageResource(0);
        holder.icon.setVisibility(View.GONE);
        holder.type.setVisibility(View.GONE);
    }
}
