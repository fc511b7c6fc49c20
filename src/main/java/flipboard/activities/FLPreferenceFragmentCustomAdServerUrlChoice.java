package flipboard.activities;

import android.content.DialogInterface;

class FLPreferenceFragmentCustomAdServerUrlChoice implements DialogInterface.OnClickListener {
    final FLPreferenceFragment fragment;

    FLPreferenceFragmentCustomAdServerUrlChoice(FLPreferenceFragment fLPreferenceFragment) {
        fragment = fLPreferenceFragment;
    }

    @Override
    public void onClick(DialogInterface unused, int which) {
        if (which == 0) {
            unused.dismiss();
            FLPreferenceFragment.showCustomAdServerUrlDialog(this.fragment);
        }
    }
}
