/*
 * Click listener for an item's inline flip control. It reads the feed item from the item view's
 * tag and starts an inline flip of it in the fragment's section, with layout recorded as the
 * source. The fragment's activity must be a FlipboardActivity and the tag must be a FeedItem, or
 * the casts fail.
 */
package flipboard.gui.section;

import android.view.View;
import android.view.ViewGroup;

import flipboard.activities.FlipboardActivity;
import flipboard.model.FeedItem;
import flipboard.usage.UsageEvent;
import flipboard.util.SocialHelper;

class SectionFragmentInlineFlipClick implements View.OnClickListener {
    final ViewGroup itemView;
    final SectionFragment fragment;

    SectionFragmentInlineFlipClick(SectionFragment sectionFragment, ViewGroup itemView) {
        this.fragment = sectionFragment;
        this.itemView = itemView;
    }

    @Override
    public void onClick(View view) {
        FeedItem feedItem = (FeedItem) this.itemView.getTag();
        SocialHelper.startInlineFlip((FlipboardActivity) this.fragment.getActivity(), this.itemView, this.fragment.section, feedItem, UsageEvent.FlipItemNavFrom.layout);
    }
}
