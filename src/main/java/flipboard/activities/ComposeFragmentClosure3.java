package flipboard.activities;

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

class ComposeFragmentClosure3 extends ServiceReloginObserver {
    final ComposeFragment fragment;
    boolean cancelled;

    ComposeFragmentClosure3(ComposeFragment composeFragment) {
        this.fragment = composeFragment;
    }

    @Override
    public void notifySuccess(FLObject obj) {
        if (!this.cancelled) {
            Log log = ComposeFragment.log;
            this.fragment.flipboardManager.runOnMainThread(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    FlipboardManager.instance.preferences.edit().putString("pref_compose_account_id", ComposeFragmentClosure3.this.fragment.account.userService.service).commit();
                    FeedItem item = ComposeFragmentClosure3.this.fragment.section != null ? ComposeFragmentClosure3.this.fragment.section.findItem(ComposeFragmentClosure3.this.fragment.referenceId) : null;
                    if (item != null) {
                        UsageV2MigrationHelper.getSocialActionEvent(UsageEvent.EventCategory.item, UsageEvent.EventAction.share, ComposeFragmentClosure3.this.fragment.section, item, ComposeFragmentClosure3.this.fragment.serviceName).submit();
                    } else if ("section".equals(ComposeFragmentClosure3.this.fragment.referenceType) && ComposeFragmentClosure3.this.fragment.section != null) {
                        UsageV2MigrationHelper.getSocialActionEvent(UsageEvent.EventCategory.section, UsageEvent.EventAction.share, ComposeFragmentClosure3.this.fragment.section, ComposeFragmentClosure3.this.fragment.sharedLink, ComposeFragmentClosure3.this.fragment.serviceName).submit();
                    }
                    FlipboardActivity activity = ComposeFragmentClosure3.this.getActivity();
                    if (activity != null) {
                        if (activity.resumed) {
                            DialogFragment dialogFragment = (DialogFragment) ComposeFragmentClosure3.this.fragment.getFragmentManager().findFragmentByTag("uploading");
                            if (dialogFragment != null) {
                                dialogFragment.dismiss();
                            }
                        }
                        activity.getToast().show(2130837978, activity.getString(2131689761));
                        activity.finish();
                    }
                }
            });
        }
    }

    @Override
    public void notifyFailure(String str) {
        if (!this.cancelled) {
            ComposeFragment.log.warn("Sending message failed: %s", str);
            this.fragment.flipboardManager.runOnMainThread(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    FlipboardActivity activity = ComposeFragmentClosure3.this.getActivity();
                    if (activity != null && activity.resumed) {
                        DialogFragment dialogFragment = (DialogFragment) ComposeFragmentClosure3.this.fragment.getFragmentManager().findFragmentByTag("uploading");
                        if (dialogFragment != null) {
                            dialogFragment.dismiss();
                        }
                        String string = ComposeFragmentClosure3.this.fragment.referenceId != null ? activity.getString(NetworkManager.sharedInstance.isUsable() ? 2131690284 : 2131690285) : activity.getString(NetworkManager.sharedInstance.isUsable() ? 2131689633 : 2131689634);
                        FLAlertDialogFragment fLAlertDialogFragment = new FLAlertDialogFragment();
                        fLAlertDialogFragment.setTitleResId(ComposeFragmentClosure3.this.fragment.referenceId != null ? 2131690286 : 2131689635);
                        fLAlertDialogFragment.title = string;
                        fLAlertDialogFragment.setNeutralTextResId(2131690047);
                        fLAlertDialogFragment.show(ComposeFragmentClosure3.this.fragment.getFragmentManager(), "error");
                    }
                }
            });
        }
    }

    @Override // flipboard.service.ServiceReloginObserver
    public void reloginToService(String str, String str2) {
        super.reloginToService(str, str2);
        this.fragment.flipboardManager.runOnMainThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                if (ComposeFragmentClosure3.this.fragment.getFragmentManager() == null) {
                    return;
                }
                DialogFragment dialogFragment = (DialogFragment) ComposeFragmentClosure3.this.fragment.getFragmentManager().findFragmentByTag("uploading");
                if (dialogFragment != null) {
                    dialogFragment.dismiss();
                }
            }
        });
    }

    @Override // flipboard.service.ServiceReloginObserver
    protected FlipboardActivity getActivity() {
        return (FlipboardActivity) this.fragment.getActivity();
    }
}
