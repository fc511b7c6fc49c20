/*
 * TimerTask that, when its timer fires, posts a DELAY_TIMER_FIRED input to the search view instead
 * of acting itself.
 */
package flipboard.gui;

import java.util.TimerTask;

class FLSearchView$DelayTimerTask extends TimerTask
{

    final FLSearchView searchView;

    FLSearchView$DelayTimerTask(FLSearchView searchview)
    {
        super();
        searchView = searchview;
    }

    public void run()
    {
        searchView.postInput(FLSearchView$Input.DELAY_TIMER_FIRED);
    }
}
