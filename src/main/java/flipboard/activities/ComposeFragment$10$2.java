/*
 * Runnable that redraws the reference row of the owner's fragment by calling updateReferenceViews
 * with the fragment's S.
 */
package flipboard.activities;

class ComposeFragment$10$2 implements Runnable {
    final ComposeFragmentClosure10 owner;

    ComposeFragment$10$2(ComposeFragmentClosure10 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.fragment.updateReferenceViews(owner.fragment.getView());
    }
}
