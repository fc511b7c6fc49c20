/*
 * Add-button handler that appends the typed URL to the stored server URL set, under the
 * server_base_urls keys rather than the ad server ones.
 */
package flipboard.activities;

import android.content.DialogInterface;

import flipboard.gui.FLEditText;

import java.util.HashSet;

class FLPreferenceFragmentCustomServerUrlAdd implements DialogInterface.OnClickListener {
    final FLPreferenceFragment fragment;
    final FLEditText text;

    FLPreferenceFragmentCustomServerUrlAdd(FLPreferenceFragment fLPreferenceFragment, FLEditText fLEditText) {
        fragment = fLPreferenceFragment;
        text = fLEditText;
    }

    @Override
    public void onClick(DialogInterface unused, int which) {
        // The change is made on a fresh copy of the stored set, not on the set that prefs
        // returned.
        HashSet<String> current = new HashSet<String>(fragment.prefs.getStringSet("server_base_urls", new HashSet<String>()));
        current.add(text.getText().toString().trim().replace(" ", ""));
        // The old set is removed, and the new set and its size are written in the same edit, so
        // the keys are applied together.
        fragment.prefs.edit().remove("server_base_urls").putStringSet("server_base_urls", current).putInt("server_base_urls_size", current.size()).apply();
    }
}
