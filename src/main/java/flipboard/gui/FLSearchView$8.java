package flipboard.gui;

class FLSearchView$8
    implements Runnable
{

    final FLSearchView searchView;

    FLSearchView$8(FLSearchView searchview)
    {
        searchView = searchview;
    }

    public void run()
    {
        searchView.resultList.smoothScrollToPositionFromTop(searchView.scrollThreshold, 0, 250);
    }
}
