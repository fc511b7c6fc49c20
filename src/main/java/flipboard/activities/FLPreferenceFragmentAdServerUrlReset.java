/*
 * Resets the ad server settings. In one edit the base URL goes back to defaultAdServerUrl, the
 * custom URL set is emptied and its size is set to 0. Then the change listener is told and the
 * screen is reloaded.
 */
package flipboard.activities;

import android.content.DialogInterface;

import java.util.HashSet;

class FLPreferenceFragmentAdServerUrlReset implements DialogInterface.OnClickListener {
    final FLPreferenceFragment fragment;

    FLPreferenceFragmentAdServerUrlReset(FLPreferenceFragment fLPreferenceFragment) {
        fragment = fLPreferenceFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        fragment.prefs.edit().putString("adserver_baseurl", FLPreferenceFragment.defaultAdServerUrl()).putStringSet("ad_server_base_urls", new HashSet<String>()).putInt("ad_server_base_urls_size", 0).apply();
        fragment.changeListener.onPreferenceChange(this.fragment.findPreference("adserver_baseurl"), FLPreferenceFragment.defaultAdServerUrl());
        fragment.reloadPreferences();
    }
}
