/*
 * Parses the delivered content guide bytes into a ConfigContentGuide. A null guide, null editions
 * or a load error dismisses the progress dialog and shows a generic error toast. A maintenance
 * failure fires the quit callback instead. A valid guide either opens the edition picker or
 * becomes the current edition; in the second case the summary is refreshed, and an opening dialog
 * ends the activity with RESULT_OK.
 */
package flipboard.activities;

import flipboard.app.R;
import flipboard.gui.FLToast;
import flipboard.gui.dialog.FLProgressDialogFragment;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.ConfigContentGuide;
import flipboard.service.FlipboardManager;
import flipboard.service.RemoteWatchedFile;
import flipboard.util.Log;

/**
 * Async callback for loading the content guide
 */
class FLPreferenceFragmentContentGuideObserver implements RemoteWatchedFile.Observer {
    final FLPreferenceFragment fragment;
    /**
     * Chooses between showing the edition picker and applying the guide's editions directly.
     */
    final boolean openEditionPicker;

    FLPreferenceFragmentContentGuideObserver(FLPreferenceFragment fLPreferenceFragment, boolean openEditionPicker) {
        this.fragment = fLPreferenceFragment;
        this.openEditionPicker = openEditionPicker;
    }

    @Override
    public final void onContent(String filename, byte[] data, boolean fresh) {
        final ConfigContentGuide guide = JsonSerializationWrapper.readValueFromBytes(data, ConfigContentGuide.class);
        if (guide == null || guide.editions == null) {
            Log.mainLog.error("Failed to load valid content guide, it or its sections is null");
            dismissProgressDialog();
            FlipboardManager manager = this.fragment.flipboardManager;
            FLToast.showError(this.fragment.activity, this.fragment.getString(R.string.error_generic));
        } else if (this.openEditionPicker) {
            // The observer is unregistered only in this branch, so a later delivery of the file
            // does not reopen the picker.
            this.fragment.flipboardManager.getWatchedFile("contentGuide.json", null).removeObserver(this);
            this.fragment.flipboardManager.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    FLPreferenceFragment.showEditionPicker(fragment, guide.editions);
                }
            });
        } else {
            // The editions are applied before the queued block runs its summary refresh.
            this.fragment.flipboardManager.setCurrentEdition(guide.editions);
            this.fragment.flipboardManager.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                    FLPreferenceFragment.refreshSummary(fragment, "pref_international_content_guides");
                    if (fragment.openingDialog) {
                        // -1 is Activity.RESULT_OK.
                        fragment.activity.setResult(-1);
                        fragment.activity.finish();
                    }
                }
            });
        }
    }

    @Override
    public final void onError(String msg) {
        FlipboardActivity.activitiesLog.warn("fail loading sections.json: %s", msg);
        dismissProgressDialog();
        FlipboardManager manager = this.fragment.flipboardManager;
        FLToast.showError(this.fragment.activity, this.fragment.getString(R.string.error_generic));
    }

    @Override
    public final void onFailure(String msg) {
        // Unlike onError, this neither dismisses the progress dialog nor shows a toast.
        FlipboardActivity.activitiesLog.warn("fail loading sections.json, maintenance: %s", msg);
        this.fragment.flipboardManager.fireQuitCallback();
    }

    /**
     * Looks up the dialog by the "progress" tag, the tag the edition choice shows it under, and
     * does nothing if none is attached. dismissAllowingStateLoss still works after the activity
     * has saved its state.
     */
    private void dismissProgressDialog() {
        this.fragment.flipboardManager.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                FLProgressDialogFragment progressDialog = (FLProgressDialogFragment) fragment.activity.getSupportFragmentManager().findFragmentByTag("progress");
                if (progressDialog != null) {
                    progressDialog.dismissAllowingStateLoss();
                }
            }
        });
    }
}
