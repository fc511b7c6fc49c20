/*
 * Positive-button handler for the ad server picker. When the picked URL differs from the current
 * one, it stores the URL, the user's URL set and the set's size, then notifies the change listener
 * and reloads the screen.
 */
package flipboard.activities;

import android.content.DialogInterface;

import flipboard.gui.dialog.FLAlertDialog;

import java.util.HashSet;

class FLPreferenceFragmentAdServerUrlApply implements DialogInterface.OnClickListener {
    final String currentUrl;
    final FLPreferenceFragment fragment;
    final String[] options;
    final HashSet urlSet;

    FLPreferenceFragmentAdServerUrlApply(FLPreferenceFragment fLPreferenceFragment, String[] urls, String currentServerBaseUrl, HashSet userUrls) {
        fragment = fLPreferenceFragment;
        options = urls;
        currentUrl = currentServerBaseUrl;
        urlSet = userUrls;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The index comes from the dialog's own selection, not from which. Example: with options
        // {A, B} and B selected, B is stored; selecting the current A writes nothing.
        String chosenUrl = options[((FLAlertDialog) dialog).getSelectedIndex()];
        if (!chosenUrl.equals(currentUrl)) {
            fragment.prefs.edit().putString("adserver_baseurl", chosenUrl).putStringSet("ad_server_base_urls", urlSet).putInt("ad_server_base_urls_size", urlSet.size()).apply();
            fragment.changeListener.onPreferenceChange(fragment.findPreference("adserver_baseurl"), chosenUrl);
            fragment.reloadPreferences();
        }
    }
}
