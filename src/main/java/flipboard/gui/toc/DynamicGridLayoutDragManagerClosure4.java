package flipboard.gui.toc;

class DynamicGridLayoutDragManagerClosure4 implements Runnable {
    final DynamicGridLayout.DragManager dragManager;

    DynamicGridLayoutDragManagerClosure4(DynamicGridLayout.DragManager dragManager) {
        this.dragManager = dragManager;
    }

    @Override
    public void run() {
        dragManager.moveDragView(dragManager.touchX - dragManager.grabOffsetX - 1, dragManager.touchY - dragManager.grabOffsetY - 1);
    }
}
