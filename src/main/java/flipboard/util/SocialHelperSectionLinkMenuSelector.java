/*
 * Dialog adapter that forwards a row selection to the click listener at that index, passing the
 * fragment's dialog and the same index.
 */
package flipboard.util;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.FLDialogAdapter;

import java.util.List;

final class SocialHelperSectionLinkMenuSelector extends FLDialogAdapter {
    /**
     * Entries must be DialogInterface.OnClickListener instances in the same order as the rows.
     */
    final List clickListeners;

    SocialHelperSectionLinkMenuSelector(List clickListeners) {
        this.clickListeners = clickListeners;
    }

    @Override
    public final void onItemSelected(DialogFragment fragment, int which) {
        ((DialogInterface.OnClickListener) this.clickListeners.get(which)).onClick(fragment.getDialog(), which);
    }
}
