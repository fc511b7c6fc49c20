package flipboard.activities;

import android.content.DialogInterface;

import flipboard.app.FlipboardApplication;

class FLPreferenceFragmentClosure26 implements DialogInterface.OnClickListener {
    final FLPreferenceFragment fragment;

    FLPreferenceFragmentClosure26(FLPreferenceFragment fLPreferenceFragment) {
        fragment = fLPreferenceFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            FLPreferenceFragment.forcedTemplate = null;
        } else {
            FLPreferenceFragment.forcedTemplate = FlipboardApplication.instance.sectionPageTemplates.get(which - 1);
        }
        FLPreferenceFragment.access$2900(fragment, "pref_key_force_section_template");
    }
}
