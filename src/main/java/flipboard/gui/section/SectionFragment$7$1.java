package flipboard.gui.section;

import java.util.List;

import rx.functions.Action1;

class SectionFragment$7$1 implements Action1 {
    final SectionFragmentClosure7 closure;

    SectionFragment$7$1(SectionFragmentClosure7 closure) {
        this.closure = closure;
    }

    @Override
    public void call(Object t) {
        List groups = (List) t;
        this.closure.fragment.insertPageboxPages(groups, "pageboxGrid");
    }
}
