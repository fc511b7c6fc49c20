/*
 * Add-button handler that appends the typed URL to the stored ad server URL set and saves the set
 * together with its size.
 */
package flipboard.activities;

import android.content.DialogInterface;

import flipboard.gui.FLEditText;

import java.util.HashSet;

class FLPreferenceFragmentCustomAdServerUrlAdd implements DialogInterface.OnClickListener {
    final FLPreferenceFragment fragment;
    final FLEditText text;

    FLPreferenceFragmentCustomAdServerUrlAdd(FLPreferenceFragment fLPreferenceFragment, FLEditText fLEditText) {
        fragment = fLPreferenceFragment;
        text = fLEditText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Copied into a new set so the instance returned by prefs is left unchanged.
        HashSet<String> current = new HashSet<String>(fragment.prefs.getStringSet("ad_server_base_urls", new HashSet<String>()));
        // Trimmed, with every space removed; for example " ab cd " becomes "abcd". Adding an entry
        // that is already present leaves the size unchanged.
        current.add(text.getText().toString().trim().replace(" ", ""));
        fragment.prefs.edit().remove("ad_server_base_urls").putStringSet("ad_server_base_urls", current).putInt("ad_server_base_urls_size", current.size()).apply();
    }
}
