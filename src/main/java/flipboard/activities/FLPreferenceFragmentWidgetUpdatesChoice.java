/*
 * Dialog click handler that sets the widget alarm interval from the chosen option and refreshes
 * the widget updates summary. When the fragment's openingDialog flag is set, it also finishes the
 * activity with result -1.
 */
package flipboard.activities;

import android.content.DialogInterface;

import flipboard.widget.FlipboardWidgetManager;

/**
 * Handle widget prefs changes
 */
class FLPreferenceFragmentWidgetUpdatesChoice implements DialogInterface.OnClickListener {
    final FLPreferenceFragment fragment;
    final FlipboardWidgetManager widgetManager;

    FLPreferenceFragmentWidgetUpdatesChoice(FLPreferenceFragment fLPreferenceFragment, FlipboardWidgetManager flipboardWidgetManager) {
        this.fragment = fLPreferenceFragment;
        this.widgetManager = flipboardWidgetManager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        long interval = 0;
        // Choice 1 gives one hour (3,600,000 ms) and choice 2 gives twelve hours (43,200,000 ms).
        // Choice 0 and any other choice keep the interval at 0.
        switch (which) {
            case 1:
                interval = 3600000;
                break;
            case 2:
                interval = 43200000;
                break;
        }
        this.widgetManager.setAlarm(interval, true);
        FLPreferenceFragment.refreshSummary(this.fragment, "pref_widget_updates");
        if (this.fragment.openingDialog) {
            this.fragment.activity.setResult(-1);
            this.fragment.activity.finish();
        }
    }
}
