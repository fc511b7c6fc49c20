/*
 * Runnable that looks up the ad manager stored under the observer's meta subtitle and asks the
 * section fragment to try creating and inserting an ad page with it.
 */
package flipboard.gui.section;

class SectionFragmentFranchiseAdPageInserter implements Runnable {
    final SectionFragmentFranchiseAdObserver parent;

    SectionFragmentFranchiseAdPageInserter(SectionFragmentFranchiseAdObserver parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        this.parent.sectionFragment.tryCreateAndInsertAdPage(this.parent.sectionFragment.adManagers.get(this.parent.meta.subtitle));
    }
}
