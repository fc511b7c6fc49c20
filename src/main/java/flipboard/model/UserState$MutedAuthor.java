/*
 * A muted-author entry: the target-author identity fields plus storage for unrecognized JSON
 * elements, with the same equality rule restated for this type.
 */
package flipboard.model;

import flipboard.util.JavaUtil;

public class UserState$MutedAuthor extends UserState$TargetAuthor implements PreserveUnknownElements {
        public FLObject _more;

        @Override
        public boolean equals(Object o) {
            if (o instanceof UserState$MutedAuthor) {
                UserState$MutedAuthor other = (UserState$MutedAuthor) o;
                // Equal only when both service names are non-null and match ignoring spaces, and
                // then either both IDs are non-null and match exactly or both usernames are
                // non-null and match ignoring spaces. For example, two entries on the same service
                // match by username even when one of them has a null ID.
                return other.serviceName != null && serviceName != null && JavaUtil.equalsIgnoringSpaces(other.serviceName, serviceName) &&
                        ((other.authorID != null && authorID != null && other.authorID.equals(authorID)) || (other.authorUsername != null && authorUsername != null && JavaUtil.equalsIgnoringSpaces(other.authorUsername, authorUsername)));
            }
            return false;
        }

        @Override
        public FLObject getUnknownElements() {
            return _more;
        }

        @Override
        public void setUnknownElements(FLObject object) {
            _more = object;
        }
    }
