package flipboard.gui.item;

class FlipmagDetailViewTablet$FadeOutView$HideView implements Runnable {
    final /* synthetic */ FlipmagDetailViewTablet$FadeOutView task;

    FlipmagDetailViewTablet$FadeOutView$HideView(FlipmagDetailViewTablet$FadeOutView task) {
        this.task = task;
    }

    public final void run() {
        // 8 == View.GONE
        this.task.view.setVisibility(8);
    }
}
