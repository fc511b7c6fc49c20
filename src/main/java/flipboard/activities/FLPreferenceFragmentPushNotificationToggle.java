/*
 * Inverts the stored push setting for the clicked checkbox's key and marks the push settings as
 * changed. The click is reported as handled.
 */
package flipboard.activities;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

/**
 * Handle checkbox preference clicks
 */
class FLPreferenceFragmentPushNotificationToggle implements Preference.OnPreferenceClickListener {
    final FLPreferenceFragment fragment;

    FLPreferenceFragmentPushNotificationToggle(FLPreferenceFragment fLPreferenceFragment) {
        this.fragment = fLPreferenceFragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        boolean checked;
        CheckBoxPreference checkBoxPref = (CheckBoxPreference) preference;
        // The checkbox state is only the default when no value is stored. For example, a stored
        // true gives false, and with nothing stored a checked box also gives false.
        boolean wasChecked = this.fragment.pushSettings.getBoolean(checkBoxPref.getKey(), checkBoxPref.isChecked());
        if (wasChecked) {
            checked = false;
        } else {
            checked = true;
        }
        this.fragment.pushSettings.set(checkBoxPref.getKey(), Boolean.valueOf(checked));
        FLPreferenceFragment.markPushSettingsChanged(this.fragment);
        return true;
    }
}
