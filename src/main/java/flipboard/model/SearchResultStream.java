package flipboard.model;

import java.util.List;

/**
 * A search reply grouped by category (/sectionSearch with categories=medium2).
 */
public class SearchResultStream extends FlapObjectResult {
    public List<SearchResultCategory> stream;
}
