/*
 * Base fragment that marks every activity it starts as launched by the app and tracks whether it
 * is attached. It turns pager visibility hints into enter and exit callbacks, and it shows an
 * action bar from its own layout when the options menu is prepared.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.Menu;

import flipboard.app.R;
import flipboard.gui.actionbar.FLActionBar;

public class FlipboardFragment extends Fragment {
    /**
     * True between onAttach and onDetach.
     */
    public boolean attached;

    @Override
    public final void startActivity(Intent intent) {
        // An existing value is kept; only a missing extra is added, as true.
        if (!intent.hasExtra("launched_by_flipboard_activity")) {
            intent.putExtra("launched_by_flipboard_activity", true);
        }
        super.startActivity(intent);
    }

    @Override
    public final void startActivityForResult(Intent intent, int i) {
        if (!intent.hasExtra("launched_by_flipboard_activity")) {
            intent.putExtra("launched_by_flipboard_activity", true);
        }
        super.startActivityForResult(intent, i);
    }

    @Override
    public final void onAttach(Activity activity) {
        this.attached = true;
        super.onAttach(activity);
    }

    @Override
    public final void onDetach() {
        this.attached = false;
        super.onDetach();
    }

    /**
     * A pager shows or hides this page through setUserVisibleHint; subclasses hear it as
     * onPageEnter and onVisibilityChanged(true), or onPageExit and onVisibilityChanged(false).
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This is compared before the super call, because super updates getUserVisibleHint.
        // Repeated hints with the same value fire no callbacks.
        boolean changed = isVisibleToUser != getUserVisibleHint();
        super.setUserVisibleHint(isVisibleToUser);
        if (changed) {
            // The callbacks mirror each other: visibility comes before page enter, and page exit
            // comes before visibility off.
            if (isVisibleToUser) {
                onVisibilityChanged(true);
                onPageEnter();
            } else {
                onPageExit();
                onVisibilityChanged(false);
            }
        }
    }

    public void onVisibilityChanged(boolean visible) {
    }

    public void onPageEnter() {
    }

    public void onPageExit() {
    }

    public FLActionBar getActionBar() {
        // Returns null until the view exists, or when the layout has no action_bar view.
        if (getView() != null) {
            return (FLActionBar) getView().findViewById(R.id.action_bar);
        }
        return null;
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        FLActionBar actionBar = getActionBar();
        // The super implementation is not called; the overflow menu of the action bar is shown
        // when one is found.
        if (actionBar != null) {
            actionBar.showOverflowMenu();
        }
    }
}
