package flipboard.gui;

import android.view.View;

public class HomeFeedFirstLaunchWelcomeDialogFragmentClosure2 implements View.OnClickListener {
    final HomeFeedFirstLaunchWelcomeDialogFragment fragment;

    public HomeFeedFirstLaunchWelcomeDialogFragmentClosure2(HomeFeedFirstLaunchWelcomeDialogFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View view) {
        fragment.getDialog().cancel();
    }
}
