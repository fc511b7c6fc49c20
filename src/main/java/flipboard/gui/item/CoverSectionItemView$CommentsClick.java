/*
 * Opens the magazine comments screen when the comment button is tapped. It starts
 * GenericFragmentActivity with fragment type 6, the comments title and the bound item's activity
 * id.
 */
package flipboard.gui.item;

import android.os.Bundle;
import android.view.View;

import flipboard.activities.GenericFragmentActivity;
import flipboard.app.R;
import flipboard.service.FlipboardManager;

    class CoverSectionItemView$CommentsClick implements View.OnClickListener {
        final CoverSectionItemView owner;

        CoverSectionItemView$CommentsClick(CoverSectionItemView owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            Bundle args = new Bundle();
            args.putInt("fragment_type", 6);
            args.putString("fragment_title", owner.getResources().getString(R.string.magazine_comments_title));
            // Requires feedItem to be bound, since it is dereferenced here without a check.
            args.putString("feedItemId", owner.feedItem.getActivityId());
            FlipboardManager.instance.startActivityOfClass(GenericFragmentActivity.class, args);
        }
    }
