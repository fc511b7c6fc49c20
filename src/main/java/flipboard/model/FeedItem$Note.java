/*
 * JSON-mapped note holding its text and the section links it refers to.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

import java.util.List;

public class FeedItem$Note extends JsonSerializable {
    public String text;

    public List<FeedSectionLink> sectionLinks;
}
