package flipboard.gui.section;

import flipboard.util.Callback;

class SectionFragmentClosure16x1 implements Callback<Object> {
    final SectionFragmentClosure16 parent;

    SectionFragmentClosure16x1(SectionFragmentClosure16 parent) {
        this.parent = parent;
    }

    @Override
    public final void call(Object object) {
        this.parent.sectionFragment.flipboardManager.runOnMainThread(new SectionFragmentClosure16x1x1(this));
    }
}
