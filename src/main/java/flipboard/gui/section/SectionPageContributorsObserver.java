/*
 * When a request about the section completes, enables the page's contents action only if the
 * section has items; the response itself is not read.
 */
package flipboard.gui.section;

import flipboard.app.R;
import flipboard.service.Flap;
import flipboard.service.Flap$TypedResultObserver;
import flipboard.service.Section;
import flipboard.util.Log;

class SectionPageContributorsObserver implements Flap$TypedResultObserver
{
    final SectionPage page;
    final Section section;

    SectionPageContributorsObserver(SectionPage page, Section section)
    {
        this.page = page;
        this.section = section;
    }

    /**
     * A failure leaves the contents action as it was.
     */
    @Override
    public void notifyFailure(String errorMessage)
    {
        Log log = Flap.log;
        Object logArgs[] = new Object[1];
        logArgs[0] = errorMessage;
    }

    @Override
    public void notifySuccess(Object result)
    {
        boolean hasItems;
        // A null item list and an empty one both count as no items and disable the action.
        if (section.items != null && !section.items.isEmpty())
        {
            hasItems = true;
        } else
        {
            hasItems = false;
        }
        page.actionBarMenu.findItemById(R.id.action_contents).enabled = hasItems;
    }
}
