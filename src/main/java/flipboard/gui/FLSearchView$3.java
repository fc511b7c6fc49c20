package flipboard.gui;

import flipboard.model.SearchResultItem;
import flipboard.service.FLSearchManager;

import java.util.HashSet;
import java.util.List;

class FLSearchView$3 implements FLSearchManager.LocalSearchObserver
{
    final FLSearchView searchView;

    FLSearchView$3(FLSearchView searchView)
    {
        this.searchView = searchView;
    }

    @Override
    public final void onResults(List<SearchResultItem> list, HashSet<String> hashset)
    {
        searchView.postInput(FLSearchView$Input.LOCAL_SEARCH_COMPLETE, this, list, hashset);
    }
}
