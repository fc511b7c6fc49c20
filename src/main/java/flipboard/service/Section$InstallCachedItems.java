/*
 * Installs freshly loaded cached items through replaceItems, clears itemsFromCache, and passes the
 * same list downstream unchanged.
 */
package flipboard.service;

import java.util.List;

import rx.functions.Func1;

class Section$InstallCachedItems implements Func1 {
    final Section section;

    Section$InstallCachedItems(Section section) {
        this.section = section;
    }

    @Override
    public final Object call(Object value) {
        List items = (List) value;
        section.replaceItems(items);
        section.itemsFromCache = false;
        return items;
    }
}
