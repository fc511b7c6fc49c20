/*
 * Resets a section on a background thread. Then, on the main thread, it may show a one-time dialog
 * asking the user to log in again to the service whose id was passed as data. The dialog appears
 * only when an activity is current and its fragments are resumed. The dialog's listener gets the
 * manager, the service id and that activity so it can act on the user's choice.
 */
package flipboard.service;

import android.os.AsyncTask;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.model.ConfigService;
import flipboard.util.Format;

class UserReloginTask extends AsyncTask<Object, Void, Object> {

    final UserSectionObserver parent;
    final Section section;
    final Object data;

    UserReloginTask(UserSectionObserver parent, Section section, Object data) {
        this.parent = parent;
        this.section = section;
        this.data = data;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // A null section skips the reset, but onPostExecute still runs the dialog path.
        if (this.section != null) {
            this.section.reset();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        FlipboardManager flipboardManager = this.parent.user.manager;
        // Data must be a String service id or null; any other type throws ClassCastException here.
        String serviceId = (String) this.data;
        // the relogin dialog is offered only once
        if (serviceId != null && !flipboardManager.reloginDialogShown) {
            ConfigService service = flipboardManager.getConfigService(serviceId);
            // The flag is set before the activity check, so if no resumed activity exists the
            // dialog is skipped and will not be offered later.
            flipboardManager.reloginDialogShown = true;
            FlipboardActivity currentActivity = flipboardManager.currentActivity;
            if (currentActivity != null && currentActivity.fragmentsResumed) {
                FLAlertDialogFragment reloginDialog = new FLAlertDialogFragment();
                reloginDialog.heading = Format.format(flipboardManager.appContext.getString(R.string.relogin_title), service.getName());
                reloginDialog.title = Format.format(flipboardManager.appContext.getString(R.string.relogin_message), service.getName());
                reloginDialog.setNegativeTextResId(R.string.cancel);
                reloginDialog.setPositiveTextResId(R.string.ok);
                reloginDialog.listener = new FlipboardManagerReloginDialogListener(flipboardManager, serviceId, currentActivity);
                reloginDialog.show(currentActivity.getSupportFragmentManager(), "relogin");
            }
        }
    }
}
