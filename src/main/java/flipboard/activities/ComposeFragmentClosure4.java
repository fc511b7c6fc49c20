package flipboard.activities;

import flipboard.service.Flap$TypedResultObserver;
import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.model.FLObject;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.service.ServiceReloginObserver;
import flipboard.util.Log;
import flipboard.util.ShareHelper;

import java.util.List;

class ComposeFragmentClosure4 implements Flap$TypedResultObserver<FLObject> {
    final ComposeFragment fragment;
    private boolean cancelled;
    final ServiceReloginObserver observer;
    final List list;
    final String text;

    ComposeFragmentClosure4(ComposeFragment composeFragment, ServiceReloginObserver serviceReloginObserver, List list, String str) {
        this.fragment = composeFragment;
        this.observer = serviceReloginObserver;
        this.list = list;
        this.text = str;
    }

    @Override // flipboard.service.Flap.TypedResultObserver
    public void notifySuccess(final FLObject fLObject) {
        if (!this.cancelled) {
            Log log = ComposeFragment.log;
            (new Object[1])[0] = fLObject;
            FlipboardManager.instance.runOnMainThread(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    String string = fLObject.getString("result");
                    if (ComposeFragmentClosure4.this.fragment.shareTargets != null && ComposeFragmentClosure4.this.fragment.shareTargets.remove(string) != null) {
                        ShareHelper.shareItem(ComposeFragmentClosure4.this, ComposeFragmentClosure4.this.observer, ComposeFragmentClosure4.this.fragment.shareTargets, ComposeFragmentClosure4.this.list, ComposeFragmentClosure4.this.text, ComposeFragmentClosure4.this.fragment.referenceId, ComposeFragmentClosure4.this.fragment.serviceName, ComposeFragmentClosure4.this.fragment.sharedLink, ComposeFragmentClosure4.this.fragment.section, (FlipboardActivity) ComposeFragmentClosure4.this.fragment.getActivity());
                    } else {
                        ComposeFragmentClosure4.this.notifyFailure("got unexpected short url: " + string);
                    }
                }
            });
        }
    }

    @Override // flipboard.service.Flap.TypedResultObserver
    public void notifyFailure(String str) {
        if (!this.cancelled) {
            ComposeFragment.log.warn("Uploading image failed: %s", str);
            FlipboardManager.instance.runOnMainThread(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    if (ComposeFragmentClosure4.this.fragment.getFragmentManager() == null) {
                        return;
                    }
                    DialogFragment dialogFragment = (DialogFragment) ComposeFragmentClosure4.this.fragment.getFragmentManager().findFragmentByTag("uploading");
                    if (dialogFragment != null) {
                        dialogFragment.dismiss();
                    }
                    FLAlertDialogFragment fLAlertDialogFragment = new FLAlertDialogFragment();
                    fLAlertDialogFragment.setTitleResId(2131689643);
                    fLAlertDialogFragment.setTitle(2131689642);
                    fLAlertDialogFragment.setNeutralTextResId(2131690047);
                    fLAlertDialogFragment.show(ComposeFragmentClosure4.this.fragment.getFragmentManager(), "error");
                }
            });
        }
    }
}
