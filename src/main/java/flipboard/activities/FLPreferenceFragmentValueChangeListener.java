/*
 * Preference change listener that first sets the changed preference's summary, then runs
 * key-specific side effects. The fragment's initialized flag separates calls made during setup,
 * which only apply state, from later changes, which also save, restart or reload. Every path
 * returns true, so each change is accepted.
 */
package flipboard.activities;

import android.preference.ListPreference;
import android.preference.Preference;

import flipboard.app.FlipboardApplication;

/**
 * Handle generic preference changes
 */
class FLPreferenceFragmentValueChangeListener implements Preference.OnPreferenceChangeListener {
    final FLPreferenceFragment fragment;

    FLPreferenceFragmentValueChangeListener(FLPreferenceFragment fLPreferenceFragment) {
        this.fragment = fLPreferenceFragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String stringVal = newValue.toString();
        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            // For a list preference, the summary is the entry label that matches the new value. A
            // value not in the list gives index -1 and clears the summary.
            int index = listPreference.findIndexOfValue(stringVal);
            preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
        } else {
            preference.setSummary(stringVal);
        }
        switch (preference.getKey()) {
            case "pref_font_size":
                // The value is saved here only after initialization, but the font scale is applied
                // either way. The activity restarts only after initialization.
                if (this.fragment.initialized) {
                    this.fragment.prefs.edit().putString("pref_font_size", stringVal).apply();
                }
                FlipboardApplication.instance.applyFontScale();
                if (this.fragment.initialized) {
                    this.fragment.activity.restartActivity();
                }
                FLPreferenceFragment.markSettingsChanged(this.fragment);
                return true;
            case "pref_key_text_override":
            case "pref_key_topics_experiment_type":
                if (this.fragment.initialized) {
                    this.fragment.reloadPreferences();
                }
                return true;
            case "pref_app_mode":
                if (this.fragment.initialized) {
                    this.fragment.prefs.edit().putString("pref_app_mode", stringVal).apply();
                }
                // Reads back the stored mode, defaulting to "2". Before initialization this is
                // whatever is already stored, not newValue. Mode 0 requests orientation 1; any
                // other mode requests orientation 2.
                if (Integer.parseInt(this.fragment.prefs.getString("pref_app_mode", "2")) == 0) {
                    this.fragment.activity.setRequestedOrientation(1);
                } else {
                    this.fragment.activity.setRequestedOrientation(2);
                }
                // The old TV mode is kept so that the preferences reload only when updateTvMode
                // actually changes it.
                boolean oldTvMode = FlipboardApplication.instance.tvMode;
                FlipboardApplication.instance.updateTvMode(this.fragment.prefs);
                if (this.fragment.initialized && oldTvMode != FlipboardApplication.instance.tvMode) {
                    this.fragment.reloadPreferences();
                }
                return true;
            default:
                return true;
        }
    }
}
