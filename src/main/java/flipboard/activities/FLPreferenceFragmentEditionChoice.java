/*
 * Applies a chosen content guide edition. It marks the edition current in place of the previous
 * one, shows a loading dialog tagged "progress", stores or clears the edition's language and
 * locale, and then reloads the content guide. FLPreferenceFragmentContentGuideObserver dismisses a
 * dialog under that same tag.
 */
package flipboard.activities;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import flipboard.app.R;
import flipboard.gui.dialog.FLProgressDialogFragment;
import flipboard.model.ConfigEdition;
import flipboard.service.FlipboardManager;

import java.util.List;

/**
 * Handle content guide edition change
 */
class FLPreferenceFragmentEditionChoice implements DialogInterface.OnClickListener {
    final FLPreferenceFragment fragment;
    final List editions;
    final ConfigEdition previousEdition;

    FLPreferenceFragmentEditionChoice(FLPreferenceFragment fLPreferenceFragment, List editionList, ConfigEdition selectedEdition) {
        this.fragment = fLPreferenceFragment;
        this.editions = editionList;
        this.previousEdition = selectedEdition;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which must be a valid index into editions. The current flags are switched on the objects
        // in that list.
        ConfigEdition newEdition = (ConfigEdition) this.editions.get(which);
        this.previousEdition.currentEdition = false;
        newEdition.currentEdition = true;
        FLProgressDialogFragment progressDialog = new FLProgressDialogFragment();
        progressDialog.setTitle(R.string.loading);
        progressDialog.show(this.fragment.activity.getSupportFragmentManager(), "progress");
        // Runs the show transaction at once, so the dialog is attached under its tag before
        // anything looks for it.
        this.fragment.activity.getSupportFragmentManager().executePendingTransactions();
        FlipboardManager manager = this.fragment.flipboardManager;
        String language = newEdition.language;
        String locale = newEdition.locale;
        SharedPreferences.Editor editor = manager.preferences.edit();
        // The keys are removed only when both values are the system sentinels. For example, a
        // system language with a specific locale stores both values as given.
        if (language.equals("language_system") && locale.equals("locale_system")) {
            editor.remove("content_guide_language").remove("content_guide_locale");
        } else {
            editor.putString("content_guide_language", language).putString("content_guide_locale", locale);
        }
        editor.apply();
        // drop the cached content guide so it is fetched for the new edition
        synchronized (manager.remoteWatchedFiles) {
            // The map is locked so it cannot change between the null check and the second get.
            if (manager.remoteWatchedFiles.get("contentGuide.json") != null) {
                manager.remoteWatchedFiles.get("contentGuide.json").reload();
            }
        }
        FLPreferenceFragment.reloadContentGuide(this.fragment);
    }
}
