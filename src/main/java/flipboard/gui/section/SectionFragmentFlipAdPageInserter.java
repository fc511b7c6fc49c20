/*
 * After a flip finishes, asks the section fragment to try creating and inserting an ad page with
 * its current ad manager.
 */
package flipboard.gui.section;

class SectionFragmentFlipAdPageInserter implements Runnable {
    final SectionFragmentFlipFinishedHandler parent;

    SectionFragmentFlipAdPageInserter(SectionFragmentFlipFinishedHandler parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        this.parent.sectionFragment.tryCreateAndInsertAdPage(this.parent.sectionFragment.adManager);
    }
}
