/*
 * State change that places a section in the user's lists and records the position it chose. It
 * always reports a change.
 */
package flipboard.service;

class UserSectionInserter implements User$StateChanger {

    final User user;
    final Section section;
    final int index;

    UserSectionInserter(User user, Section section, int index) {
        this.user = user;
        this.section = section;
        this.index = index;
    }

    @Override
    public final boolean apply() {
        int position;
        // The cover section goes to 0, a positive index is used as given, and 0 or less appends.
        // Example: with 5 sections and index 0, the position is 5. A positive index must not
        // exceed sections.size().
        if (this.section == this.user.coverSection) {
            position = 0;
        } else if (this.index > 0) {
            position = this.index;
        } else {
            position = this.user.sections.size();
        }
        // Library sections go into extraSections, where the position is recorded but not used as a
        // list index.
        if (this.section.tocSection.isLibrarySection) {
            this.user.extraSections.add(this.section);
        } else {
            this.user.sections.add(position, this.section);
        }
        this.section.position = position;
        return true;
    }
}
