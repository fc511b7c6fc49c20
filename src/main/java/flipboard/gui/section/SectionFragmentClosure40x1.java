package flipboard.gui.section;

import android.view.View;

import flipboard.util.Callback;

class SectionFragmentClosure40x1 implements Callback {
    final SectionFragmentClosure40 parent;

    SectionFragmentClosure40x1(SectionFragmentClosure40 sectionFragmentClosure40) {
        this.parent = sectionFragmentClosure40;
    }

    @Override
    public final void call(Object object) {
        ((View) object).forceLayout();
    }
}
