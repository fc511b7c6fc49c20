/*
 * Dialog click handler for the server URL picker. When the selected URL differs from the current
 * one, it stores that URL with the URL set and the set's size. It then reports the change to the
 * fragment's change listener and reloads the preferences.
 */
package flipboard.activities;

import android.content.DialogInterface;

import flipboard.gui.dialog.FLAlertDialog;

import java.util.HashSet;

class FLPreferenceFragmentServerUrlApply implements DialogInterface.OnClickListener {
    final String currentUrl;
    final FLPreferenceFragment fragment;
    final String[] options;
    final HashSet urlSet;

    FLPreferenceFragmentServerUrlApply(FLPreferenceFragment fLPreferenceFragment, String[] urls, String currentServerBaseUrl, HashSet userUrls) {
        fragment = fLPreferenceFragment;
        options = urls;
        currentUrl = currentServerBaseUrl;
        urlSet = userUrls;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        // The index comes from the FLAlertDialog's selection rather than the which argument, and
        // it indexes the options array passed in.
        String chosenUrl = options[((FLAlertDialog) dialog).getSelectedIndex()];
        if (!chosenUrl.equals(currentUrl)) {
            fragment.prefs.edit().putString("server_baseurl", chosenUrl).putStringSet("server_base_urls", urlSet).putInt("server_base_urls_size", urlSet.size()).apply();
            fragment.changeListener.onPreferenceChange(fragment.findPreference("server_baseurl"), chosenUrl);
            fragment.reloadPreferences();
        }
    }
}
