/*
 * Location override picker. Index 0 clears the override, and any other index sets one fixed
 * override value. Each choice updates both prefs and NetworkManager's in-memory field so they
 * agree, then refreshes the summary.
 */
package flipboard.activities;

import android.content.DialogInterface;

import flipboard.io.NetworkManager;

class FLPreferenceFragmentLocationChoice implements DialogInterface.OnClickListener {
    final FLPreferenceFragment fragment;

    FLPreferenceFragmentLocationChoice(FLPreferenceFragment fLPreferenceFragment) {
        fragment = fLPreferenceFragment;
    }

    @Override
    public void onClick(DialogInterface unused, int which) {
        if (which == 0) {
            fragment.prefs.edit().remove("location_override").apply();
            NetworkManager.sharedInstance.locationOverride = null;
        } else {
            fragment.prefs.edit().putString("location_override", "58.14.0.0").apply();
            NetworkManager.sharedInstance.locationOverride = "58.14.0.0";
        }
        FLPreferenceFragment.refreshSummary(fragment, "location_override");
    }
}
