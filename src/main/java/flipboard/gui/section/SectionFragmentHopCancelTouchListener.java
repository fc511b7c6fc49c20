/*
 * Touch listener that cancels and clears the fragment's pending hop task on any touch. It returns
 * false, so the touch event is not consumed.
 */
package flipboard.gui.section;

import android.view.MotionEvent;
import android.view.View;

class SectionFragmentHopCancelTouchListener implements View.OnTouchListener {
    final SectionFragment sectionFragment;

    SectionFragmentHopCancelTouchListener(SectionFragment sectionFragment) {
        this.sectionFragment = sectionFragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (sectionFragment.hopTask != null) {
            sectionFragment.hopTask.cancel();
            sectionFragment.hopTask = null;
        }
        return false;
    }
}
