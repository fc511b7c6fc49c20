package flipboard.service;

import android.os.AsyncTask;

import flipboard.activities.FlipboardActivity;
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
        if (this.section != null) {
            this.section.reset();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        FlipboardManager flipboardManager = this.parent.user.manager;
        String serviceId = (String) this.data;
        // the relogin dialog is offered only once
        if (serviceId != null && !flipboardManager.isForeground) {
            ConfigService service = flipboardManager.getConfigService(serviceId);
            flipboardManager.isForeground = true;
            FlipboardActivity currentActivity = flipboardManager.currentActivity;
            if (currentActivity != null && currentActivity.fragmentsResumed) {
                FLAlertDialogFragment reloginDialog = new FLAlertDialogFragment();
                reloginDialog.title2 = Format.format(flipboardManager.context2.getString(2131690217), service.getName());
                reloginDialog.title = Format.format(flipboardManager.context2.getString(2131690216), service.getName());
                reloginDialog.setNegativeTextResId(2131689562);
                reloginDialog.setPositiveTextResId(2131690047);
                reloginDialog.listener = new FlipboardManagerReloginDialogListener(flipboardManager, serviceId, currentActivity);
                reloginDialog.show(currentActivity.getSupportFragmentManager(), "relogin");
            }
        }
    }
}
