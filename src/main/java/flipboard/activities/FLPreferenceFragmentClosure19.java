package flipboard.activities;

import android.content.DialogInterface;

class FLPreferenceFragmentClosure19 implements DialogInterface.OnClickListener {
    final FLPreferenceFragment fragment;

    FLPreferenceFragmentClosure19(FLPreferenceFragment fLPreferenceFragment) {
        fragment = fLPreferenceFragment;
    }

    @Override
    public void onClick(DialogInterface unused, int which) {
        if (which == 0) {
            unused.dismiss();
            FLPreferenceFragment.access$4600(this.fragment);
        }
    }
}
