/*
 * Moves the user's section at index from to index to, returning false when either index is past
 * the end of the list.
 */
package flipboard.service;

class UserSectionMover implements User$StateChanger {

    final UserSectionMoveTask parent;

    UserSectionMover(UserSectionMoveTask parent) {
        this.parent = parent;
    }

    @Override
    public final boolean apply() {
        if (this.parent.from >= this.parent.user.sections.size() || this.parent.to >= this.parent.user.sections.size()) {
            return false;
        }
        // The removal runs first, so index to is applied to the shortened list.
        this.parent.user.sections.add(this.parent.to, this.parent.user.sections.remove(this.parent.from));
        this.parent.user.removeSections(this.parent.user.sections, true);
        return true;
    }
}
