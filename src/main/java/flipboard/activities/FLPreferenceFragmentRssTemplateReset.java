/*
 * Reset handler for the RSS template override. It sets the text field to the settings'
 * FeedTemplateHTMLURLString, removes the override key from prefs and refreshes the summary. The
 * field is only updated, not saved.
 */
package flipboard.activities;

import android.content.DialogInterface;

import flipboard.gui.FLEditText;

class FLPreferenceFragmentRssTemplateReset implements DialogInterface.OnClickListener {
    final FLPreferenceFragment fragment;
    final FLEditText text;

    FLPreferenceFragmentRssTemplateReset(FLPreferenceFragment fLPreferenceFragment, FLEditText fLEditText) {
        fragment = fLPreferenceFragment;
        text = fLEditText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.text.setText(this.fragment.flipboardManager.getSettings().FeedTemplateHTMLURLString);
        fragment.prefs.edit().remove("override_rss_html").apply();
        FLPreferenceFragment.refreshSummary(fragment, "override_rss_html");
    }
}
