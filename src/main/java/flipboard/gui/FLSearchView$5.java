package flipboard.gui;

import android.view.View;

class FLSearchView$5
    implements android.view.View.OnFocusChangeListener
{

    final FLSearchView searchView;

    FLSearchView$5(FLSearchView searchview)
    {
        searchView = searchview;
    }

    public void onFocusChange(View view, boolean flag)
    {
        if(flag)
            searchView.activateSearch();
    }
}
