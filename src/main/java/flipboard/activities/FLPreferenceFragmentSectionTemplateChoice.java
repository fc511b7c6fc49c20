/*
 * Dialog click handler that sets or clears the forced section template, a static field shared on
 * FLPreferenceFragment, then refreshes that preference's summary.
 */
package flipboard.activities;

import android.content.DialogInterface;

import flipboard.app.FlipboardApplication;

class FLPreferenceFragmentSectionTemplateChoice implements DialogInterface.OnClickListener {
    final FLPreferenceFragment fragment;

    FLPreferenceFragmentSectionTemplateChoice(FLPreferenceFragment fLPreferenceFragment) {
        fragment = fLPreferenceFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Choice 0 clears the template. Later choices are offset by one into sectionPageTemplates,
        // so choice 3 picks the template at index 2.
        if (which == 0) {
            FLPreferenceFragment.forcedTemplate = null;
        } else {
            FLPreferenceFragment.forcedTemplate = FlipboardApplication.instance.sectionPageTemplates.get(which - 1);
        }
        FLPreferenceFragment.refreshSummary(fragment, "pref_key_force_section_template");
    }
}
