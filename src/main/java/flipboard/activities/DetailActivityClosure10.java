package flipboard.activities;

import android.view.MenuItem;

import flipboard.gui.actionbar.FLActionBarMenu;
import flipboard.util.SocialHelper;

class DetailActivityClosure10 implements MenuItem.OnMenuItemClickListener {

    final FLActionBarMenu menu;

    final DetailActivity activity;

    DetailActivityClosure10(DetailActivity activity, FLActionBarMenu menu) {
        this.activity = activity;
        this.menu = menu;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        SocialHelper.toggleLike(activity.item, activity, activity.section);
        menu.findItemById(1).setToggled(activity.item.isLiked());
        return true;
    }
}
