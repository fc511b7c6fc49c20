/*
 * JSON model of one displayed metric; its type string is matched against the TYPE constants.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

@SuppressWarnings({"unused", "UnusedDeclaration"})
public class Metric extends JsonSerializable {
    public static final String TYPE_FOLLOWERS = "follower";
    public static final String TYPE_ARTICLES = "articles";
    public static final String TYPE_READERS = "readers";
    public static final String TYPE_MAGAZINE_COUNT = "magazineCount";
    public String value;
    public String displayName;
    public String type;
    public int raw;

    // Null-safe: a metric with no type never matches, and a null argument never matches either.
    public boolean isType(@Metric$Type String type) {
        return this.type != null && this.type.equals(type);
    }
}
