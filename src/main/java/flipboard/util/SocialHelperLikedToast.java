/*
 * Runnable that shows the given message in the activity's toast and, when the activity has the
 * looked-up view, moves the toast to an offset derived from that view's height.
 */
package flipboard.util;

import android.view.View;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.FLToast;

final class SocialHelperLikedToast implements Runnable {
    final FlipboardActivity activity;
    final String message;

    SocialHelperLikedToast(FlipboardActivity flipboardActivity, String message) {
        this.activity = flipboardActivity;
        this.message = message;
    }

    @Override
    public final void run() {
        FLToast toast = this.activity.getToast();
        toast.show(0, this.message);
        View contentView = this.activity.findViewById(16908290);
        if (contentView != null) {
            // The vertical offset is a sixth of the view height by integer division, so a
            // 1200-pixel view gives 200.
            toast.setGravity(49, 0, contentView.getHeight() / 6);
        }
    }
}
