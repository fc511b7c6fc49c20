/*
 * Dialog click handler that saves the typed text as the override_rss_html preference, or removes
 * that preference when the text is blank, then refreshes that preference's summary.
 */
package flipboard.activities;

import android.content.DialogInterface;

import flipboard.gui.FLEditText;

class FLPreferenceFragmentRssTemplateSave implements DialogInterface.OnClickListener {
    final FLPreferenceFragment fragment;
    final FLEditText text;

    FLPreferenceFragmentRssTemplateSave(FLPreferenceFragment fLPreferenceFragment, FLEditText fLEditText) {
        fragment = fLPreferenceFragment;
        text = fLEditText;
    }

    @Override
    public void onClick(DialogInterface unused, int which) {
        // Trims and strips every space, so " a b " becomes "ab". A field holding only spaces ends
        // up empty and clears the override.
        String url = text.getText().toString().trim().replace(" ", "");
        if (url.isEmpty()) {
            fragment.prefs.edit().remove("override_rss_html").apply();
        } else {
            text.setText(url);
            fragment.prefs.edit().putString("override_rss_html", url).apply();
        }
        FLPreferenceFragment.refreshSummary(fragment, "override_rss_html");
    }
}
