/*
 * Opens the MagazineLikesDialog listing who liked the bound magazine when the like-count button is
 * tapped. With no bound item it only records an unwanted-action metric.
 */
package flipboard.gui.item;

import android.view.View;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.section.MagazineLikesDialog;
import flipboard.model.FeedItem;
import flipboard.usage.FlipboardUsageManager;
import flipboard.usage.UsageEvent;

import java.util.ArrayList;

    class CoverSectionItemView$LikeCountClick implements View.OnClickListener {
        final CoverSectionItemView owner;

        CoverSectionItemView$LikeCountClick(CoverSectionItemView owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View view) {
            FeedItem primaryItem = null;
            if (owner.getItem() != null && owner.getItem().getPrimaryItem() != null) {
                primaryItem = owner.getItem().getPrimaryItem();
            }
            if (primaryItem != null) {
                // The dialog's paging state is reset to empty likes, hasMore true, no page key and
                // not loading before loadMore, so the first page is requested from the start. The
                // adapter is refreshed only if it already exists, and the context must be a
                // FlipboardActivity.
                MagazineLikesDialog dialog = new MagazineLikesDialog();
                dialog.item = primaryItem;
                dialog.likes = new ArrayList<>();
                dialog.hasMore = true;
                dialog.pageKey = null;
                if (dialog.adapter != null) {
                    dialog.adapter.notifyDataSetChanged();
                }
                dialog.loading = false;
                dialog.loadMore();
                dialog.show(((FlipboardActivity) owner.getContext()).getSupportFragmentManager(), "edit_contributors");
            } else {
                FlipboardUsageManager.submitPerformanceMetricCount(UsageEvent.EventAction.unwanted, "magazine_like_count_tapped_with_no_item", 1);
            }
        }
    }
