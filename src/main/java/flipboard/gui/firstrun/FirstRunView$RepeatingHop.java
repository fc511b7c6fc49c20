/*
 * Hop task for the first-run view. When run, it schedules a real hop on the main thread, but only
 * while a screenshot creator exists and the view has not handled a touch. The created hop is kept
 * in pendingHop, so requestCancel and cancel pass through to it before reaching the base task.
 */
package flipboard.gui.firstrun;

import flipboard.gui.flipping.FlipTransitionViews;
import flipboard.gui.flipping.ViewScreenshotCreator;
import flipboard.service.FlipboardManager;

class FirstRunView$RepeatingHop extends FlipTransitionViews.HopTask {
    FlipTransitionViews.HopTask pendingHop;
    final FirstRunView owner;

    FirstRunView$RepeatingHop(FirstRunView view) {
        super(view);
        this.owner = view;
    }

    @Override
    public void run() {
        if(ViewScreenshotCreator.instance != null && (!owner.touchHandled)) {
            FlipboardManager.instance.runOnMainThread(new FirstRunView$RepeatingHop$StartHop(this));
        }
    }

    @Override
    public final void requestCancel() {
        if(this.pendingHop != null) {
            this.pendingHop.requestCancel();
        }

        super.requestCancel();
    }

    @Override
    public boolean cancel() {
        if(this.pendingHop != null) {
            this.pendingHop.cancel();
            this.pendingHop = null;
        }

        return super.cancel();
    }
}
