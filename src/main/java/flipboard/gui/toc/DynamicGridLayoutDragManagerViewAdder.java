/*
 * Runnable that appends a view at the end of the target grid. It then clears the source grid's
 * disappearing children, so views still animating out of that grid are no longer drawn.
 */
package flipboard.gui.toc;

import android.view.View;

class DynamicGridLayoutDragManagerViewAdder implements Runnable {
    final DynamicGridLayout.DragManager dragManager;
    final DynamicGridLayout targetLayout;
    final View view;
    final DynamicGridLayout sourceLayout;

    DynamicGridLayoutDragManagerViewAdder(DynamicGridLayout.DragManager dragManager, DynamicGridLayout targetLayout, View view,
            DynamicGridLayout sourceLayout) {
        this.dragManager = dragManager;
        this.targetLayout = targetLayout;
        this.view = view;
        this.sourceLayout = sourceLayout;
    }

    @Override
    public void run() {
        targetLayout.addView(view);
        sourceLayout.clearDisappearingChildren();
    }
}
