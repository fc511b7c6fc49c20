package flipboard.activities;

import android.content.DialogInterface;

class FLPreferenceFragmentClosure13 implements DialogInterface.OnDismissListener {
    final FLPreferenceFragment fragment;

    FLPreferenceFragmentClosure13(FLPreferenceFragment fLPreferenceFragment) {
        fragment = fLPreferenceFragment;
    }

    @Override
    public void onDismiss(DialogInterface p1) {
        fragment.onServerDialogDismissed();
    }
}
