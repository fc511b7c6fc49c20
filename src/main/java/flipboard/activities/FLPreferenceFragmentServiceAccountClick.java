/*
 * Preference click handler that opens the settings of one configured service for the given
 * account. It passes the fragment's activity and the service's name and id to openServiceSettings.
 */
package flipboard.activities;

import android.preference.Preference;

import flipboard.model.ConfigService;
import flipboard.service.Account;

/**
 * Handle service preference clicks
 */
class FLPreferenceFragmentServiceAccountClick implements Preference.OnPreferenceClickListener {
    final Account account;
    final FLPreferenceFragment fragment;
    final ConfigService service;

    FLPreferenceFragmentServiceAccountClick(FLPreferenceFragment fLPreferenceFragment, ConfigService configService, Account account) {
        this.fragment = fLPreferenceFragment;
        this.service = configService;
        this.account = account;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        FLPreferenceFragment.openServiceSettings(this.fragment.activity, this.service.getName(), this.service.id, this.account);
        // Returning true tells the preference framework that this listener handled the click, so
        // no further handling follows.
        return true;
    }
}
