/*
 * Runnable that, if the hint view is still attached to a parent, marks it as dismissing and starts
 * its animated dismissal; a detached view is left as is.
 */
package flipboard.gui.hints;

import android.view.ViewGroup;

public class DismissHintRunnable implements Runnable {
    final PulseHintView hintView;

    public DismissHintRunnable(PulseHintView view) {
        hintView = view;
    }

    @Override
    public void run() {
        ViewGroup parent = (ViewGroup) hintView.getParent();
        if (parent != null) {
            hintView.dismissing = true;
            hintView.startDismiss();
        }
    }
}
