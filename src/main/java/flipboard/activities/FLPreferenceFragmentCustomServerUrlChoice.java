/*
 * Click handler for the server list. Only index 0 acts: it dismisses this dialog and opens the
 * custom server URL dialog. Other indices are ignored.
 */
package flipboard.activities;

import android.content.DialogInterface;

class FLPreferenceFragmentCustomServerUrlChoice implements DialogInterface.OnClickListener {
    final FLPreferenceFragment fragment;

    FLPreferenceFragmentCustomServerUrlChoice(FLPreferenceFragment fLPreferenceFragment) {
        fragment = fLPreferenceFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            dialog.dismiss();
            FLPreferenceFragment.showCustomServerUrlDialog(this.fragment);
        }
    }
}
