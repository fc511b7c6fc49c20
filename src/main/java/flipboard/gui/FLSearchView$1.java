package flipboard.gui;

import android.view.View;

import flipboard.service.Flap$SearchType;

// Loads the full result list when clicked
class FLSearchView$1 implements View.OnClickListener{
    final FLSearchView searchView;

    FLSearchView$1(FLSearchView searchView) {
        this.searchView = searchView;
    }

    public void onClick(View v) {
        searchView.listView.removeFooterView(searchView.footerView);
        int n = searchView.adapter.getCount();
        searchView.state = FLSearchView$State.SEARCHING;
        String s = searchView.searchManager.query;
        searchView.previousCount = n;
        searchView.receivedResultCount = 0;
        searchView.searchManager.search(s, Flap$SearchType.FULL, searchView.searchObserver, null, -1);
        searchView.scrollToPosition = n;
    }
}
