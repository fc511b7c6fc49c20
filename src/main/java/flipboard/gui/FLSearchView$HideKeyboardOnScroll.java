package flipboard.gui;

import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;

class FLSearchView$HideKeyboardOnScroll
    implements android.widget.AbsListView.OnScrollListener
{
    final FLSearchView searchView;

    FLSearchView$HideKeyboardOnScroll(FLSearchView searchView)
    {
        this.searchView = searchView;
    }

    public void onScroll(AbsListView abslistview, int n, int n1, int n2)
    {
    }

    public void onScrollStateChanged(AbsListView abslistview, int n)
    {
        if(n == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
        {
            searchView.searchEditText.clearFocus();
            ((InputMethodManager)searchView.getContext().getSystemService("input_method")).hideSoftInputFromWindow(searchView.searchEditText.getWindowToken(), 0);
        }
    }
}
