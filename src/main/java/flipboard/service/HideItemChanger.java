package flipboard.service;

import flipboard.gui.section.SectionFragment$ItemHidden;
import flipboard.app.R;
import flipboard.model.FeedItem;

/**
 * Hides an item by adding its URL to the user's current state.
 */
class HideItemChanger implements User$StateChanger {
    final User owner;
    final String url;
    final FeedItem item;

    HideItemChanger(User user, String cachekey, FeedItem item) {
        owner = user;
        url = cachekey;
        this.item = item;
    }

    @Override
    public final boolean apply() {
        boolean newlyHidden;
        if (owner.userState != null) {
            newlyHidden = owner.userState.addHiddenURL(url);
        } else {
            newlyHidden = false;
        }

        if (newlyHidden) {
            // resource id of the hidden-item message
            owner.bus.post(new SectionFragment$ItemHidden(item, R.string.item_hidden));
        }

        return newlyHidden;
    }
}
