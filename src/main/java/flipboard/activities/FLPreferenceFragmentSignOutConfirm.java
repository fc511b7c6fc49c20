/*
 * Dialog click handler that ignores which button was pressed and calls logoutAndRestart on the
 * fragment's FlipboardManager with the fragment's activity.
 */
package flipboard.activities;

import android.content.DialogInterface;

/**
 * Handle logout preference clicks
 */
class FLPreferenceFragmentSignOutConfirm implements DialogInterface.OnClickListener {
    final FLPreferenceFragment fragment;

    FLPreferenceFragmentSignOutConfirm(FLPreferenceFragment fLPreferenceFragment) {
        this.fragment = fLPreferenceFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.fragment.flipboardManager.logoutAndRestart(this.fragment.activity);
    }
}
