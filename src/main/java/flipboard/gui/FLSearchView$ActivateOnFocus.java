/*
 * Focus listener that calls the search view's activateSearch when the watched view gains focus;
 * losing focus does nothing.
 */
package flipboard.gui;

import android.view.View;

class FLSearchView$ActivateOnFocus
    implements android.view.View.OnFocusChangeListener
{

    final FLSearchView searchView;

    FLSearchView$ActivateOnFocus(FLSearchView searchview)
    {
        searchView = searchview;
    }

    public void onFocusChange(View view, boolean hasFocus)
    {
        if(hasFocus)
            searchView.activateSearch();
    }
}
