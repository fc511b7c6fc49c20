/*
 * Dismiss listener that forwards every dismissal of the ad server dialog, however it was closed,
 * to the fragment's onAdServerDialogDismissed.
 */
package flipboard.activities;

import android.content.DialogInterface;

class FLPreferenceFragmentCustomAdServerUrlDismiss implements DialogInterface.OnDismissListener {
    final FLPreferenceFragment fragment;

    FLPreferenceFragmentCustomAdServerUrlDismiss(FLPreferenceFragment fLPreferenceFragment) {
        fragment = fLPreferenceFragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        fragment.onAdServerDialogDismissed();
    }
}
