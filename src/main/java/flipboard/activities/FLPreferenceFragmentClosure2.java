package flipboard.activities;

import android.preference.Preference;

import flipboard.model.ConfigService;
import flipboard.service.Account;

/**
 * Handle service preference clicks
 */
class FLPreferenceFragmentClosure2 implements Preference.OnPreferenceClickListener {
    final Account account;
    final FLPreferenceFragment fragment;
    final ConfigService service;

    FLPreferenceFragmentClosure2(FLPreferenceFragment fLPreferenceFragment, ConfigService configService, Account account) {
        this.fragment = fLPreferenceFragment;
        this.service = configService;
        this.account = account;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        FLPreferenceFragment.access$2800(this.fragment.activity, this.service.getName(), this.service.id, this.account);
        return true;
    }
}
