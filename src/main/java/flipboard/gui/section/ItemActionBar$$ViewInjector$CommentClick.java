/*
 * Debounced click listener for the item action bar's comment button; a tap calls
 * onSocialCommentClick on the bar it was bound to.
 */
package flipboard.gui.section;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class ItemActionBar$$ViewInjector$CommentClick extends DebouncingOnClickListener {
    final ItemActionBar owner;

    ItemActionBar$$ViewInjector$CommentClick(ItemActionBar target) {
        this.owner = target;
    }

    @Override
    public final void doClick(View view) {
        this.owner.onSocialCommentClick();
    }
}
