package flipboard.gui.section;

import android.view.MotionEvent;
import android.view.View;

class SectionFragmentClosure15 implements View.OnTouchListener {
    final SectionFragment sectionFragment;

    SectionFragmentClosure15(SectionFragment sectionFragment) {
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
