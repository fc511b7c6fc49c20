/*
 * Refreshes the first-run view's terms links; the observer posts this runnable to the main thread
 * so the view update happens there.
 */
package flipboard.gui.firstrun;

class FirstRunView$TermsConfigObserver$UpdateTermsLinks implements Runnable {
    final FirstRunView$TermsConfigObserver owner;

    FirstRunView$TermsConfigObserver$UpdateTermsLinks(FirstRunView$TermsConfigObserver owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.view.updateTermsLinks();
    }
}
