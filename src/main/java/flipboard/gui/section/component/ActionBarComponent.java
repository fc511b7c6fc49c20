/*
 * Builds a section action bar whose menu holds a follow button set to always show, adds a home
 * button and removes the overflow button. The visible flag set through setVisible both hides the
 * bar and gates updateSectionLink, so a hidden bar's follow button keeps whatever section link it
 * had before.
 */
package flipboard.gui.section.component;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import flipboard.gui.FollowButton;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.gui.actionbar.FLActionBarMenu;
import flipboard.gui.actionbar.FLActionBarMenuItem;
import flipboard.model.FeedSectionLink;

public class ActionBarComponent {
    private final FLActionBar actionBar;
    public final FollowButton followButton;
    /**
     * Starts true; updateSectionLink reads it to skip link updates while the bar is hidden.
     */
    public boolean visible = true;

    public ActionBarComponent(FLActionBar actionBar) {
        this.actionBar = actionBar;
        Context context = actionBar.getContext();

        followButton = new FollowButton(context);
        followButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        FLActionBarMenu menu = new FLActionBarMenu(context);
        FLActionBarMenuItem item = menu.addTitledItem("follow_button");
        item.actionView = followButton;
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        actionBar.setMenu(menu);
        actionBar.addHomeButton(true, false);
        actionBar.removeOverflowButton();
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
        // GONE rather than INVISIBLE, so the hidden bar takes no layout space.
        actionBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    
    public final void updateSectionLink(FeedSectionLink link) {
        if (visible) {
            followButton.setSectionLink(link);
        }
    }
}
