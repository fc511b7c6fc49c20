/*
 * Menu click handler that toggles the like on the displayed item, then sets the checked state of
 * menu item 1 to match it.
 */
package flipboard.activities;

import android.view.MenuItem;

import flipboard.gui.actionbar.FLActionBarMenu;
import flipboard.util.SocialHelper;

class DetailActivityLikeClick implements MenuItem.OnMenuItemClickListener {

    final FLActionBarMenu menu;

    final DetailActivity activity;

    DetailActivityLikeClick(DetailActivity activity, FLActionBarMenu menu) {
        this.activity = activity;
        this.menu = menu;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        SocialHelper.toggleLike(activity.displayedItem, activity, activity.section);
        // The state is read back after the toggle, so the checkbox shows the item's actual state
        // rather than assuming the toggle flipped it.
        menu.findItemById(1).setCheckedValue(activity.displayedItem.isLiked());
        return true;
    }
}
