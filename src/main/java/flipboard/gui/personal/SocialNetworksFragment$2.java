package flipboard.gui.personal;

class SocialNetworksFragment$2 implements Runnable {
    final SocialNetworksFragment fragment;

    SocialNetworksFragment$2(final SocialNetworksFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (this.fragment.services == null) {
            return;
        }
        this.fragment.adapter.setItems(SocialNetworksFragment.buildListItems(this.fragment.services));
    }
}
