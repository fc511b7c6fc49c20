/*
 * Delayed check that hides the page's current section preview once the pen is no longer hovering
 * over it.
 */
package flipboard.gui.toc;

class PreviewCheckRunnable implements Runnable {
    final TOCPage page;

    PreviewCheckRunnable(TOCPage page) {
        this.page = page;
    }

    @Override
    public void run() {
        if (page.sectionPreview != null) {
            if (!page.sectionPreview.hovering) {
                page.hideSectionPreview();
            }
        }
    }
}
