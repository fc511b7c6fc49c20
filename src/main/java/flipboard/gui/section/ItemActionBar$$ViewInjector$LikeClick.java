/*
 * Debounced click listener for the action bar's like button. It records the tap for the hint
 * manager, toggles the like on the bar's current item within its current section, and then redraws
 * the bar's buttons.
 */
package flipboard.gui.section;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import flipboard.activities.FlipboardActivity;
import flipboard.service.HintManager;
import flipboard.util.SocialHelper;

final class ItemActionBar$$ViewInjector$LikeClick extends DebouncingOnClickListener {
    final ItemActionBar owner;

    ItemActionBar$$ViewInjector$LikeClick(ItemActionBar target) {
        this.owner = target;
    }

    @Override
    public final void doClick(View view) {
        ItemActionBar bar = this.owner;
        HintManager.instance.recordAction("likeButtonTapped");
        // The bar's context must be a FlipboardActivity; any other context fails the cast.
        FlipboardActivity context = (FlipboardActivity) bar.getContext();
        SocialHelper.toggleLike(bar.currentItem, context, bar.currentSection);
        // This runs right after the toggle, so the buttons reflect the item's new like state.
        bar.updateButtons();
    }
}
