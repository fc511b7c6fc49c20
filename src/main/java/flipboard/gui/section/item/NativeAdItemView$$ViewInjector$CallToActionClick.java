/*
 * Forwards a debounced call-to-action click to the item view's child view, so the call to action
 * acts like a click on that child.
 */
package flipboard.gui.section.item;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class NativeAdItemView$$ViewInjector$CallToActionClick extends DebouncingOnClickListener {
    final NativeAdItemView itemView;

    NativeAdItemView$$ViewInjector$CallToActionClick(NativeAdItemView view) {
        itemView = view;
    }

    @Override
    public final void doClick(View v) {
        itemView.childView.performClick();
    }
}
