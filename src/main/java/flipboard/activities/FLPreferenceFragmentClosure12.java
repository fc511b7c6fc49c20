package flipboard.activities;

import android.content.DialogInterface;

class FLPreferenceFragmentClosure12 implements DialogInterface.OnClickListener {
    final FLPreferenceFragment fragment;

    FLPreferenceFragmentClosure12(FLPreferenceFragment fLPreferenceFragment) {
        fragment = fLPreferenceFragment;
    }

    @Override
    public void onClick(DialogInterface unused, int which) {
        if (which == 0) {
            unused.dismiss();
            FLPreferenceFragment.access$4400(this.fragment);
        }
    }
}
