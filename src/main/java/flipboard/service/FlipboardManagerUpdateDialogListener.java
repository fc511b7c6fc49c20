/*
 * Both buttons submit the usage event, but only the positive one sets success to 1 first. The
 * positive button then opens the settings' AppDownloadURL in an ACTION_VIEW intent started from
 * the activity.
 */
package flipboard.service;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.usage.UsageEvent;

// The update dialog: the positive answer opens the app's download page.
class FlipboardManagerUpdateDialogListener extends FLDialogAdapter {
    final FlipboardManager manager;
    final Activity activity;
    final UsageEvent usageEvent;

    FlipboardManagerUpdateDialogListener(FlipboardManager manager, Activity activity, UsageEvent usageEvent) {
        this.manager = manager;
        this.activity = activity;
        this.usageEvent = usageEvent;
    }

    @Override
    public void onPositive(DialogFragment dialog) {
        usageEvent.set(UsageEvent.CommonEventData.success, Integer.valueOf(1));
        usageEvent.submit();
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(manager.getSettings().AppDownloadURL)));
    }

    @Override
    public void onNegative(DialogFragment dialog) {
        usageEvent.submit();
    }
}
