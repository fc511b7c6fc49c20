/*
 * Runnable that smoothly scrolls the result list over 250 ms until the item at scrollThreshold
 * sits at the top.
 */
package flipboard.gui;

class FLSearchView$ScrollToThreshold
    implements Runnable
{

    final FLSearchView searchView;

    FLSearchView$ScrollToThreshold(FLSearchView searchview)
    {
        searchView = searchview;
    }

    public void run()
    {
        searchView.resultList.smoothScrollToPositionFromTop(searchView.scrollThreshold, 0, 250);
    }
}
