/*
 * Scroll listener that, as soon as the user starts dragging the result list, clears focus from the
 * search field and hides the soft keyboard for that field's window.
 */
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

    /**
     * Scroll positions are not used; only the change in scroll state matters.
     */
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
    }

    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // Only the start of a finger drag counts; the fling and idle states leave focus and the
        // keyboard alone.
        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
        {
            searchView.searchEditText.clearFocus();
            ((InputMethodManager)searchView.getContext().getSystemService("input_method")).hideSoftInputFromWindow(searchView.searchEditText.getWindowToken(), 0);
        }
    }
}
