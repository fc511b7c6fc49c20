/*
 * A FlapObjectResult that carries a list of feed items.
 */
package flipboard.model;

import java.util.List;

public class AlsoFlippedResult extends FlapObjectResult {
    public List<FeedItem> results;
}
