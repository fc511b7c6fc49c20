package flipboard.activities;

import android.content.DialogInterface;

import flipboard.gui.dialog.FLAlertDialog;

import java.util.HashSet;

class FLPreferenceFragmentAdServerUrlApply implements DialogInterface.OnClickListener {
    final String currentUrl;
    final FLPreferenceFragment fragment;
    final String[] options;
    final HashSet urlSet;

    FLPreferenceFragmentAdServerUrlApply(FLPreferenceFragment fLPreferenceFragment, String[] strArr, String str, HashSet hashSet) {
        fragment = fLPreferenceFragment;
        options = strArr;
        currentUrl = str;
        urlSet = hashSet;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String s = options[((FLAlertDialog) dialog).getSelectedIndex()];
        if (!s.equals(currentUrl)) {
            fragment.prefs.edit().putString("adserver_baseurl", s).putStringSet("ad_server_base_urls", urlSet).putInt("ad_server_base_urls_size", urlSet.size()).apply();
            fragment.changeListener.onPreferenceChange(fragment.findPreference("adserver_baseurl"), s);
            fragment.reloadPreferences();
        }
    }
}
