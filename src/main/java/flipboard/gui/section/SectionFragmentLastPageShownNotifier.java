/*
 * Runnable that tells the jump's fragment's ad manager that the captured page index was shown.
 * adManager is read when the runnable runs, so it must still be set then.
 */
package flipboard.gui.section;

class SectionFragmentLastPageShownNotifier implements Runnable {
    final int pageIndex;
    final SectionFragmentLastPageJump parent;

    SectionFragmentLastPageShownNotifier(SectionFragmentLastPageJump parent, int pageIndex) {
        this.parent = parent;
        this.pageIndex = pageIndex;
    }

    @Override
    public void run() {
        this.parent.fragment.adManager.onPageShown(this.pageIndex);
    }
}
