package flipboard.gui;

import android.view.View;

class FLSearchView$6
    implements android.view.View.OnClickListener
{

    final FLSearchView searchView;

    FLSearchView$6(FLSearchView searchview)
    {
        searchView = searchview;
    }

    public void onClick(View view)
    {
        searchView.fillSearchFromView(view);
    }
}
