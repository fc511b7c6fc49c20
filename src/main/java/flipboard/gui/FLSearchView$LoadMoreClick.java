/*
 * Removes the load-more footer, clears the shown count and reruns the current query as a FULL
 * search into the view's own search observer, with the state set to SEARCHING first.
 */
package flipboard.gui;

import android.view.View;

import flipboard.service.Flap$SearchType;

// Loads the full result list when clicked
class FLSearchView$LoadMoreClick implements View.OnClickListener{
    final FLSearchView searchView;

    FLSearchView$LoadMoreClick(FLSearchView searchView) {
        this.searchView = searchView;
    }

    public void onClick(View v) {
        searchView.resultList.removeFooterView(searchView.footerView);
        // The adapter count from before the new search becomes scrollThreshold, the position that
        // ScrollToThreshold later scrolls to the top.
        int itemCount = searchView.searchAdapter.getCount();
        searchView.state = FLSearchView$State.SEARCHING;
        String query = searchView.searchManager.query;
                searchView.shownItemCount = 0;
        searchView.searchManager.search(query, Flap$SearchType.FULL, searchView.searchObserver, null, -1);
        searchView.scrollThreshold = itemCount;
    }
}
