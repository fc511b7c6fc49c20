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
        boolean boolVal;
        CheckBoxPreference checkBoxPref = (CheckBoxPreference) preference;
        boolean currentVal = this.fragment.pushSettings.getBoolean(checkBoxPref.getKey(), checkBoxPref.isChecked());
        if (currentVal) {
            boolVal = false;
        } else {
            boolVal = true;
        }
        this.fragment.pushSettings.set(checkBoxPref.getKey(), Boolean.valueOf(boolVal));
        FLPreferenceFragment.markPushSettingsChanged(this.fragment);
        return true;
    }
}
