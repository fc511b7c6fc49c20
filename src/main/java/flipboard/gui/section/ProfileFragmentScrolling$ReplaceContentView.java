/*
 * Runnable that rebuilds the profile fragment's content. It builds a fresh content view for the
 * fragment's container and then replaces everything the container held with that one view.
 */
package flipboard.gui.section;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;

class ProfileFragmentScrolling$ReplaceContentView implements Runnable {
    ProfileFragmentScrolling$ReplaceContentView(ProfileFragmentScrolling fragment) {
        this.fragment = fragment;
    }

    final ProfileFragmentScrolling fragment;

    @Override
    public void run() {
        FragmentActivity activity = fragment.getActivity();
        // Once the fragment has no activity, nothing is rebuilt and the old content stays in
        // place.
        if (activity != null) {
            // The new view is built before removeAllViews, so the container is never left empty
            // while its replacement is created.
            View contentView = fragment.createContentView(LayoutInflater.from(activity), fragment.container);
            fragment.container.removeAllViews();
            fragment.container.addView(contentView);
        }
    }
}
