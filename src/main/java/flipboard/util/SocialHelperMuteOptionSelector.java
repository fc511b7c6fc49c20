/*
 * Dialog adapter that, after the base handling, runs the Runnable at the index of the chosen row.
 */
package flipboard.util;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.FLDialogAdapter;

import java.util.ArrayList;

final class SocialHelperMuteOptionSelector extends FLDialogAdapter {
    /**
     * Each entry must be a Runnable in the same order as the dialog rows. An index past the end
     * throws.
     */
    final ArrayList runnables;

    SocialHelperMuteOptionSelector(ArrayList runnables) {
        this.runnables = runnables;
    }

    @Override
    public final void onItemSelected(DialogFragment fragment, int which) {
        super.onItemSelected(fragment, which);
        ((Runnable) this.runnables.get(which)).run();
    }
}
