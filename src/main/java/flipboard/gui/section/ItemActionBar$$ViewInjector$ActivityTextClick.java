/*
 * Debounced click listener that the view injector binds to the item action bar's activity text; a
 * tap runs the bar's onSocialCommentClick, the same call the comment button makes.
 */
package flipboard.gui.section;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class ItemActionBar$$ViewInjector$ActivityTextClick extends DebouncingOnClickListener {
    final ItemActionBar owner;

    ItemActionBar$$ViewInjector$ActivityTextClick(ItemActionBar target) {
        this.owner = target;
    }

    @Override
    public final void doClick(View view) {
        this.owner.onSocialCommentClick();
    }
}
