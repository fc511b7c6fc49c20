/*
 * Click listener that marks the topic-picker flow in the experiment, starts
 * GenericFragmentActivity with the intent built for value 11, and then dismisses the dialog.
 */
package flipboard.gui;

import android.app.Activity;
import android.view.View;

import flipboard.abtest.testcase.BundledHomeFeedDialogExperiment;
import flipboard.activities.GenericFragmentActivity;

public class HomeFeedFirstLaunchWelcomeDialogFragmentPersonalizeClick implements View.OnClickListener {
    final HomeFeedFirstLaunchWelcomeDialogFragment fragment;

    public HomeFeedFirstLaunchWelcomeDialogFragmentPersonalizeClick(HomeFeedFirstLaunchWelcomeDialogFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View view) {
        Activity activity = fragment.getActivity();
        // A fragment that is not attached has no activity; nothing is then started, but the dialog
        // is still dismissed.
        if (activity != null) {
            BundledHomeFeedDialogExperiment.setInTopicPickerFlow(true);
            activity.startActivity(GenericFragmentActivity.createFragmentIntent(activity, null, 11));
        }
        fragment.dismiss();
    }
}
