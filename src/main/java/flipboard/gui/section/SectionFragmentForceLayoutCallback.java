/*
 * Casts the received object to a View and calls forceLayout, so the view is measured and laid out
 * again on the next layout pass.
 */
package flipboard.gui.section;

import android.view.View;

import flipboard.util.Callback;

class SectionFragmentForceLayoutCallback implements Callback {
    final SectionFragmentItemDebugOptionClick parent;

    SectionFragmentForceLayoutCallback(SectionFragmentItemDebugOptionClick parent) {
        this.parent = parent;
    }

    @Override
    public final void call(Object object) {
        ((View) object).forceLayout();
    }
}
