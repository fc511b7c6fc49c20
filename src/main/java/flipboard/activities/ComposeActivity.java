/*
 * Hosts the compose screen: it sets up the toolbar and adds a ComposeFragment that receives the
 * launch extras, or finds the existing one after a restore. Send is forwarded to the fragment.
 * Back and up navigation first ask the user to confirm through a discard dialog when the fragment
 * has edited text. When the activity finishes it returns its total active time as a result extra.
 */
package flipboard.activities;


import flipboard.app.R;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import butterknife.ButterKnife;

import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.service.HintManager;

public class ComposeActivity extends FlipboardActivity {

    /**
     * Stays null when onCreate skips setup for a finishing activity, so every use checks for null
     * first.
     */
    ComposeFragment composeFragment;

    FLToolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // An activity already finishing skips layout and fragment setup, and passes no saved state
        // to the superclass.
        if (isFinishing() || finishing) {
            super.onCreate(null);
        } else {
            super.onCreate(savedInstanceState);
            getWindow().setBackgroundDrawableResource(R.color.app_background);
            setContentView(R.layout.compose_activity);
            ButterKnife.inject(this);
            setSupportActionBar(toolbar);
            toolbar.setDividerEnabled(true);

            // On a fresh start a new fragment is added under the tag "compose"; after a restore
            // the fragment manager has already recreated it, so it is only looked up by that tag.
            if (savedInstanceState == null) {
                composeFragment = new ComposeFragment();
                // pass the launch extras on to the fragment
                composeFragment.setArguments(getIntent().getExtras());
                // add the fragment to its container
                getSupportFragmentManager().beginTransaction().add(R.id.compose_container, composeFragment, "compose").commit();
            } else {
                composeFragment = (ComposeFragment) getSupportFragmentManager().findFragmentByTag("compose");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        HintManager.instance.recordAction("composeViewShown");
    }

    /**
     * Does nothing when there is no fragment.
     */
    public void send(View view) {
        if (composeFragment != null) {
            composeFragment.send();
        }
    }

    @Override
    public void onBackPressed() {
        // Unsaved text makes the back press wait for the user to choose discard in the dialog;
        // cancelling keeps the screen open.
        if (composeFragment != null && composeFragment.hasEditedText()) {
            showDataLossDialog(new Runnable() {
                @Override
                public void run() {
                    ComposeActivity.super.onBackPressed();
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void navigateUp() {
        Runnable navigateUpTask = new Runnable() {
            @Override
            public void run() {
                // Started from inside the app, up behaves like back; otherwise it opens the launch
                // screen with CLEAR_TOP and SINGLE_TOP and finishes this activity.
                if (launchedByFlipboard) {
                    ComposeActivity.super.onBackPressed();
                } else {
                    Intent i = LaunchActivity.createLaunchIntent(ComposeActivity.this);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    startActivityAndFinish(i);
                }
            }
        };

        if (composeFragment != null && composeFragment.hasEditedText()) {
            showDataLossDialog(navigateUpTask);
        } else {
            navigateUpTask.run();
        }
    }

    /**
     * The runnable only runs on the positive, discard, button; the negative button just closes the
     * dialog.
     */
    final void showDataLossDialog(final Runnable runnable) {
        FLAlertDialogFragment fragment = new FLAlertDialogFragment();
        fragment.setTitleResId(R.string.title_confirm_data_loss);
        fragment.setTitle(R.string.message_confirm_data_loss);
        fragment.setNegativeTextResId(R.string.cancel);
        fragment.setPositiveTextResId(R.string.compose_action_discard);
        fragment.listener = new FLDialogAdapter() {
            @Override
            public final void onPositive(DialogFragment df) {
                runnable.run();
            }
        };
        fragment.show(getSupportFragmentManager(), "data_loss");
    }

    @Override public void finish() {
        Intent extras = new Intent();
        // report the total active time, including the current resumed period
        long activeMs = activeTimeMillis;
        // Adds the time spent in the current resumed period: 30000 ms stored plus a resume 5000 ms
        // ago reports 35000.
        if (resumeTime > 0) {
            activeMs += System.currentTimeMillis() - resumeTime;
        }
        extras.putExtra("extra_result_active_time", activeMs);

        setResult(RESULT_OK, extras);
        super.finish();
    }

    @Override
    public final String getScreenName() {
        return "compose";
    }
}
