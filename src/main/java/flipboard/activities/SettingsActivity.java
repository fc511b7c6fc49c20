/*
 * Hosts a stack of preference fragments, one per settings section, inside a single container. Each
 * section is pushed as a back-stack entry named and tagged with its section resource id.
 * Broadcasts received while the activity is resumed either push another section or act as Back.
 * Back pops one level and closes the activity when only the first section remains. A stored
 * request and result code can be handed to the fragment uncovered by the pop.
 */
package flipboard.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.actionbar.FLToolbar;

public class SettingsActivity extends FlipboardActivity {

    private BroadcastReceiver receiver;
    private final IntentFilter filter = new IntentFilter();
    /**
     * When set, the next Back press delivers pendingRequestCode and pendingResultCode to the
     * fragment that becomes visible, then clears this flag.
     */
    boolean hasPendingResult = false;
    int pendingRequestCode = -1;
    int pendingResultCode = -1;
    FLToolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        ButterKnife.inject(this);

        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.settings_title);

        filter.addAction("fl_settings_change");
        filter.addAction("fl_settings_back");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("fl_settings_change".equals(intent.getAction())) {
                    showPreferenceFragment(intent);
                } else {
                    onBackPressed();
                }
            }
        };

        // On recreation the fragment manager restores the back stack itself, so the initial
        // section is added only on a fresh start.
        if (savedInstanceState == null) {
            showPreferenceFragment(getIntent());
        }
    }

    private void showPreferenceFragment(Intent intent) {
        // Section id 0 is used when the intent names no section.
        int inResId = 0;
        if (intent.hasExtra("pref_section_key")) {
            inResId = intent.getIntExtra("pref_section_key", -1);
        }
        String currentDialogKey = null;
        if (intent.hasExtra("pref_dialog")) {
            currentDialogKey = intent.getStringExtra("pref_dialog");
        }
        FLPreferenceFragment fragment = FLPreferenceFragment.newInstance(inResId, currentDialogKey);
        // Using the section id as both the fragment tag and the back-stack name lets onBackPressed
        // find the top fragment from the back-stack entry alone.
        getFragmentManager().beginTransaction()
                .replace(R.id.settings_fragment_container, fragment, String.valueOf(inResId))
                .addToBackStack(String.valueOf(inResId))
                .commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 a runtime receiver must declare whether it is exported;
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume, so section broadcasts are handled only while the activity is in
        // the foreground.
        unregisterReceiver(receiver);
    }

    @Override
    public void onBackPressed() {
        if (getFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        } else {
            getFragmentManager().popBackStack();

            if (hasPendingResult) {
                // popBackStack is asynchronous; running pending transactions now makes the
                // back-stack count and top entry reflect the pop before they are read.
                getFragmentManager().executePendingTransactions();

                FLPreferenceFragment fragment;
                if (getFragmentManager().getBackStackEntryCount() == 0) {
                    fragment = null;
                } else {
                    String name = getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1).getName();
                    fragment = (FLPreferenceFragment) getFragmentManager().findFragmentByTag(name);
                }
                fragment.onActivityResult(pendingRequestCode, pendingResultCode, null);
                hasPendingResult = false;
            }

        }
    }

    @Override
    public final String getScreenName() {
        return "settings";
    }
}
