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
        int n = searchView.searchAdapter.getCount();
        searchView.state = FLSearchView$State.SEARCHING;
        String s = searchView.searchManager.query;
                searchView.shownItemCount = 0;
        searchView.searchManager.search(s, Flap$SearchType.FULL, searchView.searchObserver, null, -1);
        searchView.scrollThreshold = n;
    }
}
