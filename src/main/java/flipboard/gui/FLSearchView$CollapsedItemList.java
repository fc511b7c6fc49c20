/*
 * Search result placeholder that holds a category's hidden items and, when expanded, puts them
 * into its item list and into the search adapter where it stood.
 */
package flipboard.gui;

import flipboard.model.SearchResultItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FLSearchView$CollapsedItemList extends SearchResultItem
    implements Comparable
{

    final FLSearchView searchView;
    List<SearchResultItem> collapsedItems = new ArrayList<>();
    List<SearchResultItem> items = new ArrayList<>();
    boolean collapsed;

    @Override
    public int compareTo(Object obj)
    {
        SearchResultItem other = (SearchResultItem)obj;
        // A higher categoryWeight sorts first, so weights 2.0 against 1.0 give -1; equal weights
        // fall back to category name order.
        if(categoryWeight > other.categoryWeight)
            return -1;
        return categoryWeight < other.categoryWeight ? 1 : category.compareTo(other.category);
    }

    public FLSearchView$CollapsedItemList(FLSearchView searchView, String category, float categoryWeight, float categoryListWeight)
    {
        super();
        this.searchView = searchView;
        this.category = category;
        this.categoryWeight = categoryWeight;
        this.categoryListWeight = categoryListWeight;
        collapsed = true;
        // The collapsed feed type marks this item as a placeholder.
        feedType = FEED_TYPE_COLLAPSED;
    }

    // Moves the collapsed items into the list and into the adapter where this placeholder sits
    public final void expand()
    {
        // Later calls return here, so the items are inserted only once.
        if(!collapsed)
            return;
        collapsed = false;
        items.remove(this);
        // Items go in one after another from the placeholder's old adapter position, in the search
        // view's order; three items replacing a placeholder at 5 fill 5, 6 and 7.
        int position = searchView.searchAdapter.removeItem(this);
        Collections.sort(collapsedItems, searchView);
        for(SearchResultItem item : collapsedItems)
        {
            items.add(item);
            searchView.searchAdapter.insertItem(position, item);
            position++;
        }

        collapsedItems.clear();
        Collections.sort(items, searchView);
    }
}
