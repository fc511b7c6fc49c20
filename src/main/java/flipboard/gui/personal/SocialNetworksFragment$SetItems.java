/*
 * Runnable that hands a ready list of items to the social networks adapter, so the update can run
 * later.
 */
package flipboard.gui.personal;

import java.util.List;

class SocialNetworksFragment$SetItems implements Runnable {
    final SocialNetworksFragment fragment;
    final List items;

    SocialNetworksFragment$SetItems(final SocialNetworksFragment fragment, final List items) {
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public void run() {
        this.fragment.adapter.setItems(items);
    }
}
