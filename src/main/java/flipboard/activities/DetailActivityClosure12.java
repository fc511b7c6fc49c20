package flipboard.activities;

import android.view.MenuItem;

class DetailActivityClosure12 implements MenuItem.OnMenuItemClickListener {

    final DetailActivity activity;

    DetailActivityClosure12(DetailActivity activity) { this.activity = activity; }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        activity.flipViews.flipNext();
        return true;
    }
}
