package flipboard.gui;

import java.util.TimerTask;

class FLSearchView$9 extends TimerTask
{

    final FLSearchView searchView;

    FLSearchView$9(FLSearchView searchview)
    {
        super();
        searchView = searchview;
    }

    public void run()
    {
        searchView.postInput(FLSearchView$Input.DELAY_TIMER_FIRED);
    }
}
