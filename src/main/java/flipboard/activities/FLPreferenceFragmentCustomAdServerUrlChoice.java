/*
 * Click handler for the ad server list. Only index 0 acts: it dismisses this dialog and opens the
 * custom ad server URL dialog. Other indices do nothing here.
 */
package flipboard.activities;

import android.content.DialogInterface;

class FLPreferenceFragmentCustomAdServerUrlChoice implements DialogInterface.OnClickListener {
    final FLPreferenceFragment fragment;

    FLPreferenceFragmentCustomAdServerUrlChoice(FLPreferenceFragment fLPreferenceFragment) {
        fragment = fLPreferenceFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            dialog.dismiss();
            FLPreferenceFragment.showCustomAdServerUrlDialog(this.fragment);
        }
    }
}
