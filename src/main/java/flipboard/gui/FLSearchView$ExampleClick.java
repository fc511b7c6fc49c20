/*
 * Click listener that hands the clicked view to the search view's fillSearchFromView, so the
 * search is filled from whichever view was tapped.
 */
package flipboard.gui;

import android.view.View;

class FLSearchView$ExampleClick
    implements android.view.View.OnClickListener
{

    final FLSearchView searchView;

    FLSearchView$ExampleClick(FLSearchView searchview)
    {
        searchView = searchview;
    }

    public void onClick(View view)
    {
        searchView.fillSearchFromView(view);
    }
}
