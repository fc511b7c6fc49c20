/*
 * Dismiss listener that forwards every dismissal of the server dialog, however it was closed, to
 * the fragment's onServerDialogDismissed.
 */
package flipboard.activities;

import android.content.DialogInterface;

class FLPreferenceFragmentCustomServerUrlDismiss implements DialogInterface.OnDismissListener {
    final FLPreferenceFragment fragment;

    FLPreferenceFragmentCustomServerUrlDismiss(FLPreferenceFragment fLPreferenceFragment) {
        fragment = fLPreferenceFragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        fragment.onServerDialogDismissed();
    }
}
