/*
 * Dialog click handler that resets the server URL to the fragment's default and empties the stored
 * URL set. It then reports the change and reloads the preferences.
 */
package flipboard.activities;

import android.content.DialogInterface;

import java.util.HashSet;

class FLPreferenceFragmentServerUrlReset implements DialogInterface.OnClickListener {
    final FLPreferenceFragment fragment;

    FLPreferenceFragmentServerUrlReset(FLPreferenceFragment fLPreferenceFragment) {
        fragment = fLPreferenceFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The size key is written as 0 together with the empty set, which keeps the two stored
        // values in step.
        fragment.prefs.edit().putString("server_baseurl", FLPreferenceFragment.defaultServerUrl).putStringSet("server_base_urls", new HashSet<String>()).putInt("server_base_urls_size", 0).apply();
        fragment.changeListener.onPreferenceChange(this.fragment.findPreference("server_baseurl"), FLPreferenceFragment.defaultServerUrl);
        fragment.reloadPreferences();
    }
}
