/*
 * Runs once a preview's shrink animation has had time to finish, then detaches that preview from
 * the page and from the list that onMeasure and onLayout iterate.
 */
package flipboard.gui.toc;

import flipboard.samsung.spen.TOCSectionPreview;

class PreviewRemoveRunnable implements Runnable {
    final TOCPage page;
    final TOCSectionPreview preview;

    PreviewRemoveRunnable(TOCPage page, TOCSectionPreview sectionPreview) {
        this.page = page;
        this.preview = sectionPreview;
    }

    @Override
    public void run() {
        preview.clearAnimation();
        page.removeView(preview);
        page.sectionPreviews.remove(preview);
    }
}
