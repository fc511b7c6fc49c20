package flipboard.activities;

import android.content.DialogInterface;

import flipboard.gui.dialog.FLAlertDialog;

import java.util.HashSet;

class FLPreferenceFragmentServerUrlApply implements DialogInterface.OnClickListener {
    final String currentUrl;
    final FLPreferenceFragment fragment;
    final String[] options;
    final HashSet urlSet;

    FLPreferenceFragmentServerUrlApply(FLPreferenceFragment fLPreferenceFragment, String[] strArr, String str, HashSet hashSet) {
        fragment = fLPreferenceFragment;
        options = strArr;
        currentUrl = str;
        urlSet = hashSet;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        String s = options[((FLAlertDialog) dialog).getSelectedIndex()];
        if (!s.equals(currentUrl)) {
            fragment.prefs.edit().putString("server_baseurl", s).putStringSet("server_base_urls", urlSet).putInt("server_base_urls_size", urlSet.size()).apply();
            fragment.changeListener.onPreferenceChange(fragment.findPreference("server_baseurl"), s);
            fragment.reloadPreferences();
        }
    }
}
