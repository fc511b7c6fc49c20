/*
 * Runnable that rebuilds the social networks list from the fragment's services and hands it to the
 * adapter. It does nothing until services has been set.
 */
package flipboard.gui.personal;

class SocialNetworksFragment$RebuildItems implements Runnable {
    final SocialNetworksFragment fragment;

    SocialNetworksFragment$RebuildItems(final SocialNetworksFragment fragment) {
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
