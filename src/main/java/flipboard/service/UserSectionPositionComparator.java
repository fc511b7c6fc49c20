/*
 * Orders sections by ascending position. For example, position 2 against 5 gives -3, so the first
 * sorts first.
 */
package flipboard.service;

import java.util.Comparator;

class UserSectionPositionComparator implements Comparator {

    final User user;

    UserSectionPositionComparator(User user) {
        this.user = user;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        Section left = (Section) lhs;
        Section right = (Section) rhs;
        return left.position - right.position;
    }
}
