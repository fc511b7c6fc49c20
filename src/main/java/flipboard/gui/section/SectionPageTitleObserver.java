/*
 * Watches a section until its update ends, then updates a page's title text. On END_UPDATE it
 * always unregisters itself and clears the page's observer. It posts the new title to the main
 * thread only when the section is the page's own and its display title differs from the text
 * shown.
 */
package flipboard.gui.section;

import flipboard.gui.FLTextIntf;
import flipboard.service.Section;
import flipboard.service.Section$Message;
import flipboard.util.Observer;

class SectionPageTitleObserver
    implements Observer
{
    final SectionPage page;
    final FLTextIntf textView;

    SectionPageTitleObserver(SectionPage page, FLTextIntf textView)
    {
        this.page = page;
        this.textView = textView;
    }

    @Override
    public void notify(Object observable, Object message, Object arg)
    {
        Section section;
        boolean updateEnded;
        boolean isPageSection;
        boolean titleChanged;
        section = (Section)observable;
        if (message == Section$Message.END_UPDATE)
        {
            updateEnded = true;
        } else
        {
            updateEnded = false;
        }
        // Sections match by remote id; a null remote id never matches.
        if (section.tocSection.remoteid != null && section.tocSection.remoteid.equals(page.section.tocSection.remoteid))
        {
            isPageSection = true;
        } else
        {
            isPageSection = false;
        }
        String newTitle = section.getDisplayTitle();
        // A null display title counts as unchanged, so the shown text is kept.
        titleChanged = newTitle != null && !newTitle.equals(textView.getText());
        // Once the update has ended, stop observing and show the new text if it changed for this page's section
        if (updateEnded)
        {
            section.removeObserver(this);
            SectionPage.clearSectionObserver(page);
            if (isPageSection && titleChanged)
            {
                page.manager.postToMainThread(new SetTextRunnable(this, newTitle));
            }
        }
    }
}
