/*
 * Runnable that puts a DragCandidate's drag view at index 0 of the target grid. It then clears the
 * source grid's disappearing children, so views still animating out of that grid stop being drawn.
 */
package flipboard.gui.toc;

import android.view.View;

class DynamicGridLayoutDragManagerDragViewAdder implements Runnable {
    final DynamicGridLayout.DragManager dragManager;
    final DynamicGridLayout targetLayout;
    final View view;
    final DynamicGridLayout sourceLayout;

    DynamicGridLayoutDragManagerDragViewAdder(DynamicGridLayout.DragManager dragManager, DynamicGridLayout targetLayout, View view,
            DynamicGridLayout sourceLayout) {
        this.dragManager = dragManager;
        this.targetLayout = targetLayout;
        this.view = view;
        this.sourceLayout = sourceLayout;
    }

    @Override
    public void run() {
        // The cast needs view to implement DragCandidate.
        targetLayout.addView(((DynamicGridLayout.DragCandidate) view).getDragView(true), 0);
        sourceLayout.clearDisappearingChildren();
    }
}
