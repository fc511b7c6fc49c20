/*
 * Handles the buttons of the data-use dialog for its activity. Accepting clears the in-memory
 * flag, refreshes the network status and registers the activity's bus observers. Declining or
 * cancelling finishes the activity.
 */
package flipboard.activities;

import android.support.v4.app.DialogFragment;
import android.widget.CheckBox;

import flipboard.app.R;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.io.NetworkManager;
import flipboard.service.FlipboardManager;

class FlipboardActivityDataUseDialogListener extends FLDialogAdapter
{
    final FlipboardActivity activity;

    FlipboardActivityDataUseDialogListener(FlipboardActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onPositive(DialogFragment dialog)
    {
        FlipboardManager.instance.shouldShowDataUseDialog = false;
        NetworkManager.sharedInstance.refreshNetworkStatus();
        // The checkbox is looked up in the dialog's own view, so the dialog layout must contain
        // R.id.dont_show_again. Only when it is ticked is the flag also written to preferences, so
        // the choice lasts beyond this process.
        if (((CheckBox)dialog.getDialog().findViewById(R.id.dont_show_again)).isChecked())
        {
            FlipboardManager manager = FlipboardManager.instance;
            manager.preferences.edit().putBoolean("should_show_data_use_dialog", false).apply();
            manager.shouldShowDataUseDialog = false;
        }
        // In this listener, bus observers are registered only on the positive path.
        activity.registerBusObserver();
    }

    @Override
    public final void onNegative(DialogFragment dialog)
    {
        activity.finish();
    }

    @Override
    public final void onCancel(DialogFragment dialog)
    {
        activity.finish();
    }
}
