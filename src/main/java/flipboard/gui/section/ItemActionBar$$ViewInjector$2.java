package flipboard.gui.section;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class ItemActionBar$$ViewInjector$2 extends DebouncingOnClickListener {
    final ItemActionBar owner;

    ItemActionBar$$ViewInjector$2(ItemActionBar target) {
        this.owner = target;
    }

    @Override
    public final void doClick(View view) {
        this.owner.onSocialCommentClick();
    }
}
