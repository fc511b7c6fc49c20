/*
 * Reset-button handler that writes the fixed default flipmag proxy address into prefs and passes
 * the same value to the change listener, so the stored value and the listener agree.
 */
package flipboard.activities;

import android.content.DialogInterface;

class FLPreferenceFragmentFlipmagProxyReset implements DialogInterface.OnClickListener {
    final FLPreferenceFragment fragment;

    FLPreferenceFragmentFlipmagProxyReset(FLPreferenceFragment fLPreferenceFragment) {
        fragment = fLPreferenceFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.prefs.edit().putString("flipmag_proxy_server", "http://cdn.newsreader.example/magazine-beta/magazine").apply();
        fragment.changeListener.onPreferenceChange(fragment.findPreference("flipmag_proxy_server"), "http://cdn.newsreader.example/magazine-beta/magazine");
    }
}
