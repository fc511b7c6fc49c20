/*
 * Drives a grid of magazine tiles: it installs MagazineTileViewAdapter and a default selection
 * listener on the grid, and setMagazines replaces the grid's items. The adapter calls back into
 * the static bindMagazineTile and createTileLayoutParams helpers. It reads the shared flags
 * imageEnabled and showingFeedItems to decide how items are bound. setMagazines always appends the
 * create-new tile after the magazines.
 */
package flipboard.gui.section.component;

import android.view.View;
import android.widget.AbsListView;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLDynamicGridView;
import flipboard.model.Magazine;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

import java.util.ArrayList;
import java.util.List;
import flipboard.service.Section$MagazineVisibility;

public class MagazineGridComponent {
    final FlipboardActivity activity;
    public final FLDynamicGridView gridView;
    public OnMagazineSelectedListener selectedListener;
    /**
     * imageEnabled controls GIF animation on tile images. showingFeedItems makes the adapter treat
     * items as FeedItem and blocks dragging, and setMagazines clears it.
     */
    public boolean imageEnabled = true, showingFeedItems = false;
    public String sectionId;

    static void bindMagazineTile(MagazineGridComponent component, Magazine magazine, MagazineTileHolder holder) {
        holder.image.animateGifs = component.imageEnabled;
        if (magazine.isDummyMagazine) {
            holder.image.setBackgroundResource(magazine.defaultMagazineDrawableId);
            holder.image.setPlaceholder(null);
        } else {
            holder.image.setImage(magazine.image);
            holder.image.setPlaceholder(component.activity.getResources().getDrawable(R.color.magazine_placeholder));
        }

        holder.title.setText(magazine.title);
        String currentUserId = FlipboardManager.instance.user.uid;
        // The private badge takes priority: a private magazine shows only that badge, even if
        // another user authored it.
        if (!magazine.isMagazineVisible()) {
            holder.icon.setImageResource(R.drawable.magazine_private_badge);
            holder.icon.setVisibility(View.VISIBLE);
            holder.type.setText(R.string.magazine_type_private);
            holder.type.setVisibility(View.VISIBLE);
        } else if (magazine.author != null && !magazine.author.userid.equals(currentUserId)) {
            holder.icon.setImageResource(R.drawable.magazine_contributor_icon);
            holder.icon.setVisibility(View.VISIBLE);
            holder.type.setText(R.string.magazine_type_contributor);
            holder.type.setVisibility(View.VISIBLE);
        }
    }

    // Tiles are one column wide and keep a width-to-height ratio of 0.8.
    static AbsListView.LayoutParams createTileLayoutParams(MagazineGridComponent component) {
        int columnWidth = component.gridView.getColumnWidthSafe();
        // Example: a 200 px column gives a height of (int)(200 / 0.8) = 250 px.
        return new AbsListView.LayoutParams(columnWidth, (int) (columnWidth / 0.8F));
    }

    public MagazineGridComponent(FlipboardActivity activity, FLDynamicGridView gridView) {
        this.activity = activity;
        this.gridView = gridView;
        this.gridView.setViewAdapter(new MagazineTileViewAdapter(this));
        this.selectedListener = new DefaultOnMagazineSelectedListener(this);
    }

    public final void setMagazines(List<Magazine> magazines) {
        showingFeedItems = false;
        List<Object> items = null;
        // With no magazines, two dummy placeholders are shown instead, one public and one private,
        // each with its own drawable.
        if (magazines == null || magazines.isEmpty()) {
            // Capacity 3 covers the two placeholders plus the create tile.
            items = new ArrayList<Object>(3);
            items.add(new Magazine(activity.getString(R.string.my_magazine),
                    Section$MagazineVisibility.publicMagazine, R.drawable.magazine_public_icon,
                    null));
            items.add(new Magazine(activity.getString(R.string.read_later),
                    Section$MagazineVisibility.privateMagazine, R.drawable.magazine_private_icon,
                    null));
        } else {
            // One extra slot for the create tile added below.
            items = new ArrayList<Object>(magazines.size() + 1);
            items.addAll(magazines);
        }
        items.add(new CreateNewMagazineTile(this));
        gridView.setItems(items);
    }

    public final void setHeaderView(View view) {
        gridView.setHeaderView(view);
    }
}
