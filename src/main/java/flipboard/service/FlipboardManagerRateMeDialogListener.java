/*
 * Each button stores its answer string under the rate_state preference. It also submits the usage
 * event with that same string as target_id. Only the positive button goes on to open a page.
 */
package flipboard.service;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.usage.UsageEvent;

// The rate-me dialog: "yes" opens the app's download page, "later" asks again after a while, "no" never again.
class FlipboardManagerRateMeDialogListener extends FLDialogAdapter {
    final FlipboardManager manager;
    final Activity activity;
    final UsageEvent usageEvent;

    FlipboardManagerRateMeDialogListener(FlipboardManager manager, Activity activity, UsageEvent usageEvent) {
        this.manager = manager;
        this.activity = activity;
        this.usageEvent = usageEvent;
    }

    /**
     * apply() updates the preferences in memory at once and writes to disk asynchronously. The
     * preference write comes before the usage event is submitted.
     */
    private void answer(String state) {
        manager.preferences.edit().putString("rate_state", state).apply();
        usageEvent.set(UsageEvent.CommonEventData.target_id, state);
        usageEvent.submit();
    }

    @Override
    public void onPositive(DialogFragment dialog) {
        answer("yes");
        // AppDownloadURL is read from the settings at click time and opened with an ACTION_VIEW
        // intent started from the dialog's activity.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(manager.getSettings().AppDownloadURL)));
    }

    @Override
    public void onNeutral(DialogFragment dialog) {
        answer("later");
    }

    @Override
    public void onNegative(DialogFragment dialog) {
        answer("no");
    }
}
