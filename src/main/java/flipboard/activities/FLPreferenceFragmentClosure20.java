package flipboard.activities;

import android.content.DialogInterface;

class FLPreferenceFragmentClosure20 implements DialogInterface.OnDismissListener {
    final FLPreferenceFragment fragment;

    FLPreferenceFragmentClosure20(FLPreferenceFragment fLPreferenceFragment) {
        fragment = fLPreferenceFragment;
    }

    @Override
    public void onDismiss(DialogInterface p1) {
        fragment.onAdServerDialogDismissed();
    }
}
