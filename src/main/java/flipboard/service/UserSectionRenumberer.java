/*
 * State change that gives the sections consecutive positions in list order, adds each section
 * whose position moved to changed, and re-sorts the user's sections when any moved.
 */
package flipboard.service;

import java.util.List;

class UserSectionRenumberer implements User$StateChanger {

    final User user;
    final List sections;
    final List changed;

    UserSectionRenumberer(User user, List sections, List changed) {
        this.user = user;
        this.sections = sections;
        this.changed = changed;
    }

    @Override
    public final boolean apply() {
        // position 0 is reserved for the cover section
        int position = 1;
        // sections must not be empty, because get(0) is read first. Example: a cover-first list
        // gets 0, 1, 2, and any other list gets 1, 2, 3.
        if (((Section) this.sections.get(0)).isCoverStories()) {
            position = 0;
        }
        for (Section section : (List<Section>) this.sections) {
            if (section.position != position) {
                section.position = position;
                this.changed.add(section);
            }
            position++;
        }
        // False when nothing moved, so no change is reported.
        if (this.changed.size() > 0) {
            this.user.sortSections();
            return true;
        }
        return false;
    }
}
