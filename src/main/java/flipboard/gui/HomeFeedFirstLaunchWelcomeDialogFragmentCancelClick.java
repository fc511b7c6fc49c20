/*
 * Click listener that cancels the fragment's dialog rather than dismissing it, so the dialog's
 * cancel listener runs before it is dismissed.
 */
package flipboard.gui;

import android.view.View;

public class HomeFeedFirstLaunchWelcomeDialogFragmentCancelClick implements View.OnClickListener {
    final HomeFeedFirstLaunchWelcomeDialogFragment fragment;

    public HomeFeedFirstLaunchWelcomeDialogFragmentCancelClick(HomeFeedFirstLaunchWelcomeDialogFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View view) {
        fragment.getDialog().cancel();
    }
}
