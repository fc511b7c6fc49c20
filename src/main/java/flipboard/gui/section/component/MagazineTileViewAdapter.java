/*
 * Adapts the magazine grid's items to views, drag rules and clicks for FLDynamicGridView. A
 * CreateNewMagazineTile has view type 1. Everything else has type 0: a Magazine, or a FeedItem
 * while the component's showingFeedItems is set. Tile views are inflated once, sized by
 * createTileLayoutParams and reused through a holder stored as the view tag. Drops go to
 * FlipboardManager as a magazine move, and clicks are routed to the component's selectedListener.
 */
package flipboard.gui.section.component;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.FLDynamicGridView.ViewAdapter;
import flipboard.model.FeedItem;
import flipboard.model.Magazine;
import flipboard.service.Flap$TypedResultObserver;
import flipboard.service.FlipboardManager;

class MagazineTileViewAdapter implements ViewAdapter {
    final MagazineGridComponent component;

    MagazineTileViewAdapter(MagazineGridComponent component) {
        this.component = component;
    }

    @Override
    public final boolean canDrag(Object item) {
        // Only real magazines owned by the current user can be dragged; the create tile, feed
        // items and dummy placeholders cannot.
        if (getItemViewType(item) == 0 && !component.showingFeedItems) {
            Magazine magazineItem = (Magazine) item;
            if (!magazineItem.isDummyMagazine) {
                String userid = magazineItem.author.userid;
                return FlipboardManager.instance.user.uid.equals(userid);
            }
        }
        return false;
    }

    @Override
    public final void onDrop(int fromPosition, Object fromItem, int toPosition, Object toItem) {
        Magazine fromMagazine = (Magazine) fromItem;
        Magazine toMagazine = (Magazine) toItem;

        // magazineTarget, not remoteid, identifies the magazines in the move request.
        String fromRemoteId = fromMagazine.magazineTarget;
        // When toItem is null the move is sent with a null target id.
        String toRemoteId = toMagazine == null ? null : toMagazine.magazineTarget;
        FlipboardManager.instance.moveMagazine(FlipboardManager.instance.user, fromRemoteId, toRemoteId, new
                Flap$TypedResultObserver() {
                    @Override
                    public void notifySuccess(Object r) {

                    }

                    @Override
                    public void notifyFailure(String errorMessage) {

                    }
                });
    }

    @Override
    public final int getItemViewType(Object item) {
        if (item instanceof CreateNewMagazineTile) {
            return 1;
        }
        return 0;
    }

    @Override
    public final int getViewTypeCount() {
        return 2;
    }

    @Override
    public final View getView(int position, Object item, View convertView) {
        MagazineTileHolder holder = null;
        switch (getItemViewType(item)) {
            case 1:
                if (convertView == null) {
                    // The create tile keeps no holder and needs no binding; a recycled view is
                    // returned as is.
                    convertView = View.inflate(component.activity, R.layout.magazine_tile_create, null);
                    convertView.setLayoutParams(MagazineGridComponent.createTileLayoutParams(component));
                }
                break;
            default:
                if (convertView == null) {
                    convertView = View.inflate(component.activity, R.layout.magazine_tile, null);
                    holder = new MagazineTileHolder(component);
                    ButterKnife.inject(holder, convertView);
                    convertView.setLayoutParams(MagazineGridComponent.createTileLayoutParams(component));
                    convertView.setTag(holder);
                } else {
                    // Recycled content views carry their holder as tag and are reset first, so
                    // badges from the previous item do not stay on tiles whose binding leaves them
                    // untouched.
                    holder = (MagazineTileHolder) convertView.getTag();
                    MagazineTileHolder.resetTile(holder);
                }

                if (component.showingFeedItems) {
                    FeedItem feedItem = (FeedItem) item;
                    // Feed items bind only image and title, never the badge views.
                    holder.image.animateGifs = component.imageEnabled;
                    holder.image.setImage(feedItem.getImage());
                    holder.title.setText(feedItem.getTitle());
                } else {
                    MagazineGridComponent.bindMagazineTile(component, (Magazine) item, holder);
                }
                break;
        }
        return convertView;
    }

    @Override
    public final void onItemClick(Object item) {
        if (component.showingFeedItems) {
            FeedItem feedItem = (FeedItem) item;
            component.selectedListener.onFeedItemSelected(feedItem);
        } else {
            // The create-tile check comes before the instanceof test because the tile is not a
            // Magazine.
            if (getItemViewType(item) == 1) {
                component.selectedListener.onCreateNewMagazineSelected();
            } else {
                // Any other non-Magazine item is ignored.
                if (item instanceof Magazine) {
                    Magazine magazine = (Magazine) item;
                    component.selectedListener.onMagazineSelected(magazine);
                }
            }
        }
    }
}
