/*
 * Orders sections by display title with case-sensitive String comparison. The list filter sorts
 * people and topics with it, after dropping sections whose title is null.
 */
package flipboard.gui.personal;

import flipboard.service.Section;

import java.util.Comparator;

class SectionComparator implements Comparator {

    final TocDrawerListFragment.SectionAdapter adapter;

    SectionComparator(TocDrawerListFragment.SectionAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        //  the objects should be sections
        Section section1 = (Section) lhs;
        Section section2 = (Section) rhs;
        return section1.getDisplayTitle().compareTo(section2.getDisplayTitle());
    }


}
