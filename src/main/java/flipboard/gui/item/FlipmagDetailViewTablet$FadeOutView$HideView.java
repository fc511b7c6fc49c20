/*
 * Runnable posted once a fade-out ends. It sets the faded view to GONE, so the view no longer
 * takes layout space or receives touches.
 */
package flipboard.gui.item;

import android.view.View;

class FlipmagDetailViewTablet$FadeOutView$HideView implements Runnable {
    final /* synthetic */ FlipmagDetailViewTablet$FadeOutView task;

    FlipmagDetailViewTablet$FadeOutView$HideView(FlipmagDetailViewTablet$FadeOutView task) {
        this.task = task;
    }

    public final void run() {
        this.task.view.setVisibility(View.GONE);
    }
}
