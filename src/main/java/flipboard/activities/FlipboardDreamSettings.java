/*
 * Shows the daydream settings list and lets the user pick when items are fetched. The choice is
 * kept as an UpdateType name in preferences under "daydream_fetch_items". onCreate loads the saved
 * type into updateType, which the adapter reads to draw row 1. Clicking that row opens a
 * single-choice dialog; the pick updates the field, writes the preference and refreshes the list.
 */
package flipboard.activities;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import flipboard.app.R;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.service.FlipboardManager;
import flipboard.usage.UsageEvent;

/**
 * Settings screen for the daydream; lets the user choose when new items are fetched.
 */
public class FlipboardDreamSettings extends FlipboardActivity implements AdapterView.OnItemClickListener {
    /**
     * Entries follow the UpdateType constant order, since both the adapter and the dialog index
     * this array by ordinal.
     */
    final int[] updateLabelIds = FlipboardManager.isChinaBuild
            ? new int[]{R.string.dream_update_wifi_china, R.string.dream_update_always, R.string.dream_update_never}
            : new int[]{R.string.dream_update_wifi, R.string.dream_update_always, R.string.dream_update_never};
    FlipboardDreamSettings$Adapter adapter;
    FlipboardDreamSettings$UpdateType updateType;

    public static FlipboardDreamSettings$UpdateType getUpdateType() {
        // Falls back to WIFI_ONLY when nothing is stored. A stored string that is not a constant
        // name makes valueOf throw IllegalArgumentException.
        return FlipboardDreamSettings$UpdateType.valueOf(FlipboardManager.instance.preferences.getString("daydream_fetch_items", FlipboardDreamSettings$UpdateType.WIFI_ONLY.name()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateType = getUpdateType();
        setContentView(R.layout.list_with_toolbar);
        getFLToolbar().setTitle(getText(R.string.dream_settings_title));
        final ListView list = (ListView) findViewById(R.id.share_to_list);
        adapter = new FlipboardDreamSettings$Adapter(this);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        // When the screen is opened from outside the app, the entry source is recorded as system
        // settings.
        if (!launchedByFlipboard) {
            FlipboardManager.instance.appEnterNavFrom = UsageEvent.AppEnterNavFrom.system_settings;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks are dropped while the manager reports touch scrolling.
        if (flipboardManager.isTouchScrolling()) {
            return;
        }

        // Only the update row (type 1) reacts to clicks; the button row does nothing here.
        switch (adapter.getItemViewType(position)) {
            case 1:
                final FLAlertDialogFragment dialog = new FLAlertDialogFragment();
                String[] labels = new String[updateLabelIds.length];
                for (int i = 0; i < labels.length; i++) {
                    labels[i] = getResources().getString(updateLabelIds[i]);
                }
                // The current choice is pre-checked by its ordinal.
                dialog.setSingleChoiceItems(labels, updateType.ordinal());
                dialog.listener = new FLDialogAdapter() {
                    @Override
                    public final void onItemSelected(DialogFragment dlg, int which) {
                        // which indexes labels built in updateLabelIds order, so it maps straight
                        // to the constant; for example, 1 gives ALWAYS. The name is stored so that
                        // getUpdateType can read it back with valueOf.
                        updateType = FlipboardDreamSettings$UpdateType.values()[which];
                        prefs.edit().putString("daydream_fetch_items", updateType.name()).apply();
                        adapter.notifyDataSetChanged();
                        dlg.dismiss();
                    }
                };
                dialog.show(getSupportFragmentManager(), "daydream_update");
                break;
        }
    }
}
