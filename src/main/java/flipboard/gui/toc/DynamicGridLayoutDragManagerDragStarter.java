/*
 * Runnable that switches a DragManager into dragging for one view. It shows the drop target, hides
 * the dragged original, and moves the candidates from editing to dragging. The manager's own state
 * is set last.
 */
package flipboard.gui.toc;

import android.view.View;

class DynamicGridLayoutDragManagerDragStarter implements Runnable {
    final DynamicGridLayout.DragManager dragManager;
    final View draggedView;

    DynamicGridLayoutDragManagerDragStarter(DynamicGridLayout.DragManager dragManager, View draggedView) {
        this.dragManager = dragManager;
        this.draggedView = draggedView;
    }

    @Override
    public void run() {
        dragManager.targetView.setVisibility(View.VISIBLE);
        draggedView.setVisibility(View.INVISIBLE);
        dragManager.updateCandidateStates(DynamicGridLayout.State.dragging, DynamicGridLayout.State.editing);
        // Only a target that implements DragCandidate gets its own drag state set.
        if (dragManager.targetView instanceof DynamicGridLayout.DragCandidate)
            ((DynamicGridLayout.DragCandidate) dragManager.targetView).setDragState(DynamicGridLayout.State.dragging, true);
        dragManager.state = DynamicGridLayout.State.dragging;
    }
}
