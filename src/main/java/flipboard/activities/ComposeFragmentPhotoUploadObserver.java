/*
 * Receives the result of a photo upload for the compose fragment. On success the returned url must
 * be a pending key in the fragment's shareTargets, which ComposeFragmentReserveUrlObserver fills
 * by mapping the reserved link to the local image path. A matching key is removed and the post
 * goes out through ShareHelper.shareItem with the fragment's current share state. A missing map or
 * an unknown url goes down the failure path, which dismisses the "uploading" dialog and shows an
 * error dialog. Both paths do their UI work on the main thread and are skipped while cancelled is
 * true.
 */
package flipboard.activities;

import flipboard.service.Flap$TypedResultObserver;
import android.support.v4.app.DialogFragment;

import flipboard.app.R;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.model.FLObject;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.service.ServiceReloginObserver;
import flipboard.util.Log;
import flipboard.util.ShareHelper;

import java.util.List;

class ComposeFragmentPhotoUploadObserver implements Flap$TypedResultObserver<FLObject> {
    final ComposeFragment fragment;
    private boolean cancelled;
    final ServiceReloginObserver observer;
    final List list;
    final String text;

    ComposeFragmentPhotoUploadObserver(ComposeFragment composeFragment, ServiceReloginObserver serviceReloginObserver, List list, String message) {
        this.fragment = composeFragment;
        this.observer = serviceReloginObserver;
        this.list = list;
        this.text = message;
    }

    @Override // flipboard.service.Flap.TypedResultObserver
    public void notifySuccess(final FLObject result) {
        if (!this.cancelled) {
            Log log = ComposeFragment.log;
            (new Object[1])[0] = result;
            FlipboardManager.instance.runOnMainThread(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    String shortUrl = result.getString("result");
                    // remove returns the stored image path, so a non-null result means this url
                    // was a pending target. Example: shareTargets {L: path}, result L shares;
                    // result M fails with "got unexpected short url: M".
                    if (ComposeFragmentPhotoUploadObserver.this.fragment.shareTargets != null && ComposeFragmentPhotoUploadObserver.this.fragment.shareTargets.remove(shortUrl) != null) {
                        ShareHelper.shareItem(ComposeFragmentPhotoUploadObserver.this, ComposeFragmentPhotoUploadObserver.this.observer, ComposeFragmentPhotoUploadObserver.this.fragment.shareTargets, ComposeFragmentPhotoUploadObserver.this.list, ComposeFragmentPhotoUploadObserver.this.text, ComposeFragmentPhotoUploadObserver.this.fragment.referenceId, ComposeFragmentPhotoUploadObserver.this.fragment.serviceName, ComposeFragmentPhotoUploadObserver.this.fragment.sharedLink, ComposeFragmentPhotoUploadObserver.this.fragment.section, (FlipboardActivity) ComposeFragmentPhotoUploadObserver.this.fragment.getActivity());
                    } else {
                        // Goes through this observer's own notifyFailure, which checks cancelled
                        // again, logs, and posts its own main-thread task.
                        ComposeFragmentPhotoUploadObserver.this.notifyFailure("got unexpected short url: " + shortUrl);
                    }
                }
            });
        }
    }

    @Override // flipboard.service.Flap.TypedResultObserver
    public void notifyFailure(String message) {
        if (!this.cancelled) {
            ComposeFragment.log.warn("Uploading image failed: %s", message);
            FlipboardManager.instance.runOnMainThread(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    // A detached fragment has no fragment manager, so no dialog can be dismissed
                    // or shown.
                    if (ComposeFragmentPhotoUploadObserver.this.fragment.getFragmentManager() == null) {
                        return;
                    }
                    DialogFragment dialogFragment = (DialogFragment) ComposeFragmentPhotoUploadObserver.this.fragment.getFragmentManager().findFragmentByTag("uploading");
                    if (dialogFragment != null) {
                        dialogFragment.dismiss();
                    }
                    FLAlertDialogFragment errorDialog = new FLAlertDialogFragment();
                    errorDialog.setTitleResId(R.string.image_upload_failed_title);
                    errorDialog.setTitle(R.string.image_upload_failed_message);
                    errorDialog.setNeutralTextResId(R.string.ok);
                    errorDialog.show(ComposeFragmentPhotoUploadObserver.this.fragment.getFragmentManager(), "error");
                }
            });
        }
    }
}
