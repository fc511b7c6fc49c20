/*
 * Runnable that redraws the reference row of the owner's fragment by calling updateReferenceViews
 * with the fragment's S.
 */
package flipboard.activities;

class ComposeFragment$ShortenObserver$RefreshReference implements Runnable {
    final ComposeFragmentShortenObserver owner;

    ComposeFragment$ShortenObserver$RefreshReference(ComposeFragmentShortenObserver owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.fragment.updateReferenceViews(owner.fragment.getView());
    }
}
