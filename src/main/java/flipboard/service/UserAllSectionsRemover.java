/*
 * State change that removes every one of the user's sections through removeSection, and always
 * reports a change.
 */
package flipboard.service;

class UserAllSectionsRemover implements User$StateChanger {

    final User user;

    UserAllSectionsRemover(User user) {
        this.user = user;
    }

    @Override
    public final boolean apply() {
        // Walking from the end means each removal leaves the indexes still to visit in place.
        for (int i = this.user.sections.size() - 1; i >= 0; i--) {
            this.user.removeSection(this.user.sections.get(i));
        }
        return true;
    }
}
