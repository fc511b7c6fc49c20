/*
 * Handles a pick from the locale list. "System Provided" removes the override, and any other
 * listed value is stored as it stands. "Custom..." opens a text dialog whose OK stores the typed
 * locale and whose Cancel reopens the locale list. Every path that saves refreshes the locale
 * summary and reloads the preferences.
 */
package flipboard.activities;

import android.content.DialogInterface;

import flipboard.app.R;
import flipboard.gui.FLEditText;
import flipboard.gui.dialog.FLAlertDialog$Builder;

class FLPreferenceFragmentLocaleChoice implements DialogInterface.OnClickListener {
    /**
     * Used as the starting text of the custom locale field.
     */
    final String currentLocale;
    final FLPreferenceFragment fragment;
    final String[] options;

    FLPreferenceFragmentLocaleChoice(FLPreferenceFragment fLPreferenceFragment, String[] localeChoices, String currentLocaleOverride) {
        fragment = fLPreferenceFragment;
        options = localeChoices;
        currentLocale = currentLocaleOverride;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String locale = options[which];
        if ("Custom...".equals(locale)) {
            dialog.dismiss();
            final FLEditText text = new FLEditText(fragment.getActivity());
            text.setHint("en_US");
            text.setText(currentLocale);
            new FLAlertDialog$Builder(this.fragment.context).setTitle("Enter a locale:").setCustomView(text).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Trimmed and stripped of spaces; for example " en US " becomes "enUS". An
                    // empty result removes the override instead of storing it.
                    String locale = text.getText().toString().trim().replace(" ", "");
                    if (locale.isEmpty()) {
                        fragment.prefs.edit().remove("locale_override").apply();
                    } else {
                        fragment.prefs.edit().putString("locale_override", locale).apply();
                    }
                    // Writes the cleaned value back into the field.
                    text.setText(locale);
                    FLPreferenceFragment.refreshSummary(fragment, "locale_override");
                    fragment.reloadPreferences();
                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    fragment.showLocaleDialog();
                }
            }).showDialog();
            // Returns early so the list handling below does not store "Custom..." as a locale.
            return;
        }
        if ("System Provided".equals(locale)) {
            fragment.prefs.edit().remove("locale_override").apply();
        } else {
            fragment.prefs.edit().putString("locale_override", locale).apply();
        }
        FLPreferenceFragment.refreshSummary(fragment, "locale_override");
        fragment.reloadPreferences();
    }
}
