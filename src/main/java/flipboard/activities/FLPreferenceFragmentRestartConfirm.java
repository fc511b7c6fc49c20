/*
 * Confirm handler that restarts the app into LaunchActivity whatever button index it gets,
 * building the intent from the fragment's context.
 */
package flipboard.activities;

import android.content.DialogInterface;
import android.content.Intent;

import flipboard.app.FlipboardApplication;

class FLPreferenceFragmentRestartConfirm implements DialogInterface.OnClickListener {
    final FLPreferenceFragment fragment;

    FLPreferenceFragmentRestartConfirm(FLPreferenceFragment fLPreferenceFragment) {
        fragment = fLPreferenceFragment;
    }

    @Override
    public void onClick(DialogInterface unused, int which) {
        FlipboardApplication.restartApp(fragment.context, new Intent(fragment.context, LaunchActivity.class));
    }
}
