/*
 * Handles the server's reply when a link is reserved for a photo being attached. Success records
 * the reserved link as the fragment's sharedLink and maps it to the image path in shareTargets,
 * the key ComposeFragmentPhotoUploadObserver later removes. It then redraws the reference row and
 * hides the photo wrapper. Failure hides the wrapper and shows a link-prepare error dialog.
 */
package flipboard.activities;

import flipboard.service.Flap$TypedResultObserver;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.model.FLObject;
import flipboard.service.Flap;
import flipboard.util.Log;

import java.util.HashMap;

class ComposeFragmentReserveUrlObserver implements Flap$TypedResultObserver<FLObject> {
    final ComposeFragment fragment;
    /**
     * Despite its name, this holds the local image path given to the constructor; it becomes the
     * value stored under the reserved link.
     */
    final String url;

    ComposeFragmentReserveUrlObserver(ComposeFragment composeFragment, String imagePath) {
        this.fragment = composeFragment;
        this.url = imagePath;
    }

    @Override // flipboard.service.Flap.TypedResultObserver
    public void notifySuccess(final FLObject result) {
        Log log = ComposeFragment.log;
        (new Object[1])[0] = result;
        this.fragment.flipboardManager.runOnMainThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                ComposeFragmentReserveUrlObserver.this.fragment.sharedLink = result.getString("result");
                if (ComposeFragmentReserveUrlObserver.this.fragment.shareTargets == null) {
                    // shareTargets is created lazily, so a compose with no earlier targets, or one
                    // cleared by a discard, still gets a map.
                    ComposeFragmentReserveUrlObserver.this.fragment.shareTargets = new HashMap();
                }
                ComposeFragmentReserveUrlObserver.this.fragment.shareTargets.put(ComposeFragmentReserveUrlObserver.this.fragment.sharedLink, ComposeFragmentReserveUrlObserver.this.url);
                View view = ComposeFragmentReserveUrlObserver.this.fragment.getView();
                if (view != null) {
                    // The reference row is redrawn after sharedLink is set, so it shows the new
                    // link.
                    ComposeFragmentReserveUrlObserver.this.fragment.updateReferenceViews(view);
                    view.findViewById(R.id.compose_photo_wrapper).setVisibility(View.GONE);
                    TextView textView = (TextView) view.findViewById(R.id.compose_text);
                    // Only for the twitter service is the reserved link also appended to the
                    // message text, after a single space.
                    if ("twitter".equals(ComposeFragmentReserveUrlObserver.this.fragment.serviceName)) {
                        textView.append(" " + ComposeFragmentReserveUrlObserver.this.fragment.sharedLink);
                    }
                }
            }
        });
    }

    @Override // flipboard.service.Flap.TypedResultObserver
    public void notifyFailure(String message) {
        ComposeFragment.log.warn("reserve url failed: %s", message);
        FlipboardActivity flipboardActivity = (FlipboardActivity) this.fragment.getActivity();
        // The resumed check runs on the calling thread before posting; when it fails, only the
        // warning is logged.
        if (flipboardActivity != null && flipboardActivity.resumed) {
            this.fragment.flipboardManager.runOnMainThread(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    View view = ComposeFragmentReserveUrlObserver.this.fragment.getView();
                    if (view != null) {
                        view.findViewById(R.id.compose_photo_wrapper).setVisibility(View.GONE);
                    }
                    FLAlertDialogFragment errorDialog = new FLAlertDialogFragment();
                    errorDialog.setTitleResId(R.string.link_prepare_failed_title);
                    errorDialog.setTitle(R.string.link_prepare_failed_message);
                    errorDialog.setNeutralTextResId(R.string.ok);
                    FragmentManager fragmentManager = ComposeFragmentReserveUrlObserver.this.fragment.getFragmentManager();
                    // The fragment may be detached by the time this runs, so the dialog is shown
                    // only when a fragment manager exists.
                    if (fragmentManager != null) {
                        errorDialog.show(fragmentManager, "error");
                    }
                }
            });
        }
    }
}
