/*
 * Reports the captured page index as shown to the ad manager; the jump posts this only when an ad
 * manager exists, and it is not checked again here.
 */
package flipboard.gui.section;

class SectionFragmentFirstPageShownNotifier implements Runnable {
    final int pageIndex;
    final SectionFragmentFirstPageJump parent;

    SectionFragmentFirstPageShownNotifier(SectionFragmentFirstPageJump parent, int pageIndex) {
        this.parent = parent;
        this.pageIndex = pageIndex;
    }

    @Override
    public void run() {
        this.parent.fragment.adManager.onPageShown(this.pageIndex);
    }
}
