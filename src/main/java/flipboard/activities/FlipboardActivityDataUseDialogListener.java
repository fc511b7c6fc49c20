package flipboard.activities;

import android.support.v4.app.DialogFragment;
import android.widget.CheckBox;

import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.io.NetworkManager;
import flipboard.service.FlipboardManager;

class FlipboardActivityDataUseDialogListener extends FLDialogAdapter
{
    final FlipboardActivity activity;

    FlipboardActivityDataUseDialogListener(FlipboardActivity paramFlipboardActivity)
    {
        activity = paramFlipboardActivity;
    }

    @Override
    public final void onPositive(DialogFragment paramDialogFragment)
    {
        FlipboardManager.instance.shouldShowDataUseDialog = false;
        NetworkManager.sharedInstance.refreshNetworkStatus();
        if (((CheckBox)paramDialogFragment.getDialog().findViewById(2131493245)).isChecked())
        {
            FlipboardManager localFlipboardManager = FlipboardManager.instance;
            localFlipboardManager.preferences.edit().putBoolean("should_show_data_use_dialog", false).apply();
            localFlipboardManager.shouldShowDataUseDialog = false;
        }
        activity.registerBusObserver();
    }

    @Override
    public final void onNegative(DialogFragment paramDialogFragment)
    {
        activity.finish();
    }

    @Override
    public final void onCancel(DialogFragment paramDialogFragment)
    {
        activity.finish();
    }
}
