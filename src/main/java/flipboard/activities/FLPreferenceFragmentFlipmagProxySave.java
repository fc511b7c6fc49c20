/*
 * Save-button handler that stores the typed flipmag proxy address and notifies the change listener
 * with it.
 */
package flipboard.activities;

import android.content.DialogInterface;

import flipboard.gui.FLEditText;

class FLPreferenceFragmentFlipmagProxySave implements DialogInterface.OnClickListener {
    final FLPreferenceFragment fragment;
    final FLEditText text;

    FLPreferenceFragmentFlipmagProxySave(FLPreferenceFragment fLPreferenceFragment, FLEditText fLEditText) {
        fragment = fLPreferenceFragment;
        text = fLEditText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Trimmed, with every space removed. An empty field stores an empty string rather than
        // removing the key.
        String proxyUrl = text.getText().toString().trim().replace(" ", "");
        fragment.prefs.edit().putString("flipmag_proxy_server", proxyUrl).apply();
        fragment.changeListener.onPreferenceChange(fragment.findPreference("flipmag_proxy_server"), proxyUrl);
    }
}
