package flipboard.activities;

import android.content.DialogInterface;

class FLPreferenceFragmentCustomServerUrlChoice implements DialogInterface.OnClickListener {
    final FLPreferenceFragment fragment;

    FLPreferenceFragmentCustomServerUrlChoice(FLPreferenceFragment fLPreferenceFragment) {
        fragment = fLPreferenceFragment;
    }

    @Override
    public void onClick(DialogInterface unused, int which) {
        if (which == 0) {
            unused.dismiss();
            FLPreferenceFragment.showCustomServerUrlDialog(this.fragment);
        }
    }
}
