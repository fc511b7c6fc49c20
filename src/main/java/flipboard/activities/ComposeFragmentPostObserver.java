/*
 * Handles the outcome of sending a post or comment from the compose fragment. Each callback does
 * its UI work on the main thread. Success stores the account used, submits a usage event, shows a
 * success toast and finishes the activity. Failure replaces the "uploading" dialog with an error
 * dialog suited to comment or share and to online or offline. A relogin request dismisses the
 * "uploading" dialog after the base class has handled it.
 */
package flipboard.activities;

import flipboard.app.R;
import flipboard.model.FLObject;
import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.io.NetworkManager;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.ServiceReloginObserver;
import flipboard.usage.UsageEvent;
import flipboard.usage.UsageV2MigrationHelper;
import flipboard.util.Log;

class ComposeFragmentPostObserver extends ServiceReloginObserver {
    final ComposeFragment fragment;
    /**
     * While true, both notify methods return without logging or touching the UI.
     */
    boolean cancelled;

    ComposeFragmentPostObserver(ComposeFragment composeFragment) {
        this.fragment = composeFragment;
    }

    @Override
    public void notifySuccess(FLObject result) {
        if (!this.cancelled) {
            Log log = ComposeFragment.log;
            this.fragment.flipboardManager.runOnMainThread(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    // Stores the service of the account this post went through under
                    // pref_compose_account_id; commit writes it synchronously.
                    FlipboardManager.instance.preferences.edit().putString("pref_compose_account_id", ComposeFragmentPostObserver.this.fragment.account.userService.service).commit();
                    // An item event needs the shared item to be found in the section by
                    // referenceId. Otherwise a section event is sent only for a "section"
                    // reference with a section present, and no event is sent in any other case.
                    FeedItem item = ComposeFragmentPostObserver.this.fragment.section != null ? ComposeFragmentPostObserver.this.fragment.section.findItem(ComposeFragmentPostObserver.this.fragment.referenceId) : null;
                    if (item != null) {
                        UsageV2MigrationHelper.getSocialActionEvent(UsageEvent.EventCategory.item, UsageEvent.EventAction.share, ComposeFragmentPostObserver.this.fragment.section, item, ComposeFragmentPostObserver.this.fragment.serviceName).submit();
                    } else if ("section".equals(ComposeFragmentPostObserver.this.fragment.referenceType) && ComposeFragmentPostObserver.this.fragment.section != null) {
                        UsageV2MigrationHelper.getSocialActionEvent(UsageEvent.EventCategory.section, UsageEvent.EventAction.share, ComposeFragmentPostObserver.this.fragment.section, ComposeFragmentPostObserver.this.fragment.sharedLink, ComposeFragmentPostObserver.this.fragment.serviceName).submit();
                    }
                    FlipboardActivity activity = ComposeFragmentPostObserver.this.getActivity();
                    if (activity != null) {
                        // Dismissing a dialog fragment after the activity's state was saved
                        // throws, so the dialog is dismissed only while resumed. The toast and
                        // finish below still run when the activity is not resumed.
                        if (activity.resumed) {
                            DialogFragment dialogFragment = (DialogFragment) ComposeFragmentPostObserver.this.fragment.getFragmentManager().findFragmentByTag("uploading");
                            if (dialogFragment != null) {
                                dialogFragment.dismiss();
                            }
                        }
                        activity.getToast().show(R.drawable.toast_success, activity.getString(R.string.shared));
                        activity.finish();
                    }
                }
            });
        }
    }

    @Override
    public void notifyFailure(String message) {
        if (!this.cancelled) {
            ComposeFragment.log.warn("Sending message failed: %s", message);
            this.fragment.flipboardManager.runOnMainThread(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    FlipboardActivity activity = ComposeFragmentPostObserver.this.getActivity();
                    // When the activity is gone or not resumed, the failure is only logged and no
                    // dialog is shown.
                    if (activity != null && activity.resumed) {
                        DialogFragment dialogFragment = (DialogFragment) ComposeFragmentPostObserver.this.fragment.getFragmentManager().findFragmentByTag("uploading");
                        if (dialogFragment != null) {
                            dialogFragment.dismiss();
                        }
                        // A non-null referenceId picks the comment strings, otherwise the share
                        // strings, and network usability picks online or offline. Example:
                        // referenceId null with no usable network gives share_post_failed_offline
                        // under share_post_failed_title.
                        String errorMessage = ComposeFragmentPostObserver.this.fragment.referenceId != null ? activity.getString(NetworkManager.sharedInstance.isUsable() ? R.string.error_try_later : R.string.comment_failed_offline) : activity.getString(NetworkManager.sharedInstance.isUsable() ? R.string.share_post_failed : R.string.share_post_failed_offline);
                        FLAlertDialogFragment errorDialog = new FLAlertDialogFragment();
                        errorDialog.setTitleResId(ComposeFragmentPostObserver.this.fragment.referenceId != null ? R.string.comment_failed_title : R.string.share_post_failed_title);
                        // The message is already resolved to a string, so it goes into the title
                        // field directly rather than by resource id.
                        errorDialog.title = errorMessage;
                        errorDialog.setNeutralTextResId(R.string.ok);
                        errorDialog.show(ComposeFragmentPostObserver.this.fragment.getFragmentManager(), "error");
                    }
                }
            });
        }
    }

    @Override // flipboard.service.ServiceReloginObserver
    public void reloginToService(String service, String message) {
        // The base class handles the relogin first; only the dialog cleanup happens here.
        super.reloginToService(service, message);
        this.fragment.flipboardManager.runOnMainThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                // Without a fragment manager the fragment is detached, and there is no dialog to
                // find.
                if (ComposeFragmentPostObserver.this.fragment.getFragmentManager() == null) {
                    return;
                }
                DialogFragment dialogFragment = (DialogFragment) ComposeFragmentPostObserver.this.fragment.getFragmentManager().findFragmentByTag("uploading");
                if (dialogFragment != null) {
                    dialogFragment.dismiss();
                }
            }
        });
    }

    /**
     * Hands the base class the fragment's host activity, which is null once the fragment is
     * detached.
     */
    @Override // flipboard.service.ServiceReloginObserver
    protected FlipboardActivity getActivity() {
        return (FlipboardActivity) this.fragment.getActivity();
    }
}
