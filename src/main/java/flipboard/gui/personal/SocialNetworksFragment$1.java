package flipboard.gui.personal;

import java.util.List;

class SocialNetworksFragment$1 implements Runnable {
    final SocialNetworksFragment fragment;
    final List items;

    SocialNetworksFragment$1(final SocialNetworksFragment fragment, final List items) {
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public void run() {
        this.fragment.adapter.setItems(items);
    }
}
