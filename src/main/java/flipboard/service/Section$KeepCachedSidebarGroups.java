package flipboard.service;

import java.util.List;

import rx.functions.Func1;

// Keeps the sidebar groups read from the cache in the section.
class Section$KeepCachedSidebarGroups implements Func1 {
    final Section section;

    Section$KeepCachedSidebarGroups(Section section) {
        this.section = section;
    }

    @Override
    public final Object call(Object value) {
        section.sidebarGroups = (List) value;
        return value;
    }
}
