/*
 * Rx function that loads a section's cached sidebar groups, keyed by its TOC remote id, and never
 * returns null: a null section, a missing id or a cache miss each yield an empty list.
 */
package flipboard.io;

import flipboard.model.SidebarGroup;
import flipboard.service.Section;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import rx.functions.Func1;

final class SectionDataCache$LoadSidebarGroups implements Func1<Section, List<SidebarGroup>> {
    @Override public final List<SidebarGroup> call(Section section) {
        // getType carries the generic element type that a plain List class literal would lose.
        Type type = new SectionDataCache$LoadSidebarGroups$SidebarGroupListType(this).getType();
        List<SidebarGroup> groups = null;
        if(section != null && section.tocSection.remoteid != null) {
            groups = (List<SidebarGroup>) SectionDataCache.openSidebarCache().load(section.tocSection.remoteid, type);
        }

        if(groups == null) {
            groups = new ArrayList<>();
        }

        return groups;
    }
}
