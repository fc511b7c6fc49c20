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
    public void onClick(DialogInterface p1, int p2) {
        String server = text.getText().toString();
        String server2 = server.trim().replace(" ", "");
        fragment.prefs.edit().putString("flipmag_proxy_server", server2).apply();
        fragment.changeListener.onPreferenceChange(fragment.findPreference("flipmag_proxy_server"), server2);
    }
}
