/*
 * Ignores the dialog and the button index. clearCache receives false, and its call returns before
 * reloadPreferences runs, so the reload comes after the clear.
 */
package flipboard.activities;

import android.content.DialogInterface;

import flipboard.io.DownloadManager;

/**
 * Clears the download cache and reloads the preferences
 */
class FLPreferenceFragmentClearCacheConfirm implements DialogInterface.OnClickListener {
    final FLPreferenceFragment fragment;

    FLPreferenceFragmentClearCacheConfirm(FLPreferenceFragment fLPreferenceFragment) {
        this.fragment = fLPreferenceFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DownloadManager.instance.clearCache(false);
        this.fragment.reloadPreferences();
    }
}
