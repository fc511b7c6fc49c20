package flipboard.activities;

import android.content.DialogInterface;

class FLPreferenceFragmentClosure15 implements DialogInterface.OnClickListener {
    final FLPreferenceFragment fragment;

    FLPreferenceFragmentClosure15(FLPreferenceFragment fLPreferenceFragment) {
        fragment = fLPreferenceFragment;
    }

    @Override
    public void onClick(DialogInterface p1, int p2) {
        fragment.prefs.edit().putString("flipmag_proxy_server", "http://cdn.newsreader.example/magazine-beta/magazine").apply();
        fragment.changeListener.onPreferenceChange(fragment.findPreference("flipmag_proxy_server"), "http://cdn.newsreader.example/magazine-beta/magazine");
    }
}
