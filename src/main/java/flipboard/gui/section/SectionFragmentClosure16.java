package flipboard.gui.section;

import java.util.List;

import rx.functions.Action1;

class SectionFragmentClosure16 implements Action1 {
    final SectionFragment sectionFragment;

    SectionFragmentClosure16(SectionFragment sectionFragment) {
        this.sectionFragment = sectionFragment;
    }

    @Override
    public void call(Object object) {
        List list = (List) object;
        if (list.isEmpty()) {
            SectionFragmentClosure16x1 callback = new SectionFragmentClosure16x1(this);
            this.sectionFragment.section.fetchUpdate(false, callback, null);
            return;
        }
        this.sectionFragment.processNewItems(list, true);
    }
}
