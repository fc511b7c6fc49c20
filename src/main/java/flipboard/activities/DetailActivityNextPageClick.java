/*
 * Menu click handler that flips the activity's flip views to the next page and returns true to
 * mark the click as handled.
 */
package flipboard.activities;

import android.view.MenuItem;

class DetailActivityNextPageClick implements MenuItem.OnMenuItemClickListener {

    final DetailActivity activity;

    DetailActivityNextPageClick(DetailActivity activity) { this.activity = activity; }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        activity.flipViews.flipNext();
        return true;
    }
}
