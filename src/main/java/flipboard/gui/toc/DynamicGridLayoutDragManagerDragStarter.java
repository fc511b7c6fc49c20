package flipboard.gui.toc;

import android.view.View;

class DynamicGridLayoutDragManagerDragStarter implements Runnable {
    final DynamicGridLayout.DragManager dragManager;
    final View v;

    DynamicGridLayoutDragManagerDragStarter(DynamicGridLayout.DragManager dragManager, View v) {
        this.dragManager = dragManager;
        this.v = v;
    }

    @Override
    public void run() {
        dragManager.targetView.setVisibility(View.VISIBLE);
        v.setVisibility(View.INVISIBLE);
        dragManager.updateCandidateStates(DynamicGridLayout.State.dragging, DynamicGridLayout.State.editing);
        if (dragManager.targetView instanceof DynamicGridLayout.DragCandidate)
            ((DynamicGridLayout.DragCandidate) dragManager.targetView).setDragState(DynamicGridLayout.State.dragging, true);
        dragManager.state = DynamicGridLayout.State.dragging;
    }
}
