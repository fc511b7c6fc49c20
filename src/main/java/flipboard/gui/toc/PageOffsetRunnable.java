/*
 * Runs when a page settles at offset zero. It asks every section on every other page of the same
 * TOC to release itself if unused, then calls getItems on each of this page's own sections.
 */
package flipboard.gui.toc;

import java.util.List;

import flipboard.service.Section;

class PageOffsetRunnable implements Runnable {
    final TOCPage page;

    PageOffsetRunnable(TOCPage page) {
        this.page = page;
    }

    @Override
    public void run() {
        List<TOCPage> pages = page.tocView.getPages();
        for (TOCPage tocPage : pages) {
            if (tocPage.getPageNumber() != page.pageNumber) {
                for (Section s : tocPage.getSections()) {
                    s.releaseIfUnused();
                }
            }
        }

        for (Section s : page.sections) {
            s.getItems();
        }
    }
}
