/*
 * Runnable that moves the DragManager's drag view to the last touch point less the grab offset,
 * shifted one pixel up and left.
 */
package flipboard.gui.toc;

class DynamicGridLayoutDragManagerDragViewNudger implements Runnable {
    final DynamicGridLayout.DragManager dragManager;

    DynamicGridLayoutDragManagerDragViewNudger(DynamicGridLayout.DragManager dragManager) {
        this.dragManager = dragManager;
    }

    @Override
    public void run() {
        dragManager.moveDragView(dragManager.touchX - dragManager.grabOffsetX - 1, dragManager.touchY - dragManager.grabOffsetY - 1);
    }
}
