package flipboard.gui.item;

class FlipmagDetailViewTablet$7$1 implements Runnable {
    final /* synthetic */ FlipmagDetailViewTablet$7 task;

    FlipmagDetailViewTablet$7$1(FlipmagDetailViewTablet$7 flipmagDetailViewTablet$7) {
        this.task = flipmagDetailViewTablet$7;
    }

    public final void run() {
        // 8 == View.GONE
        this.task.view.setVisibility(8);
    }
}
