/*
 * Identifies an author on a service by ID or username, carries a display name, and decides when
 * two such identifiers mean the same author.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;
import flipboard.util.JavaUtil;

public class UserState$TargetAuthor extends JsonSerializable {
        public String serviceName;
        public String authorID;
        public String authorUsername;
        public String authorDisplayName;

        @Override
        public boolean equals(Object o) {
            if (o instanceof UserState$TargetAuthor) {
                UserState$TargetAuthor other = (UserState$TargetAuthor) o;
                // A match needs the service names to agree ignoring spaces, plus either an exact
                // ID match or a space-insensitive username match. A null on either side makes that
                // pair fail.
                return other.serviceName != null && serviceName != null && JavaUtil.equalsIgnoringSpaces(other.serviceName, serviceName) &&
                        ((other.authorID != null && authorID != null && other.authorID.equals(authorID)) || (other.authorUsername != null && authorUsername != null && JavaUtil.equalsIgnoringSpaces(other.authorUsername, authorUsername)));
            }
            return false;
        }
    }
