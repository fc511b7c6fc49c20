/*
 * JSON wrapper whose only content is a list of feed items under stream.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

import java.util.List;

public class NonStreaming extends JsonSerializable {
    public List<FeedItem> stream;
}
