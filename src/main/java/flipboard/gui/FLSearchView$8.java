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
        searchView.listView.smoothScrollToPositionFromTop(searchView.scrollToPosition, 0, 250);
    }
}
