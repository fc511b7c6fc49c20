package flipboard.gui.section;

import flipboard.service.Flap;
import flipboard.service.Flap$TypedResultObserver;
import flipboard.service.Section;
import flipboard.util.Log;

class SectionPageContributorsObserver implements Flap$TypedResultObserver
{
    final SectionPage page;
    final Section section;

    SectionPageContributorsObserver(SectionPage sectionpage, Section section)
    {
        page = sectionpage;
        this.section = section;
    }

    @Override
    public void notifyFailure(String s)
    {
        Log log = Flap.log;
        Object aobj[] = new Object[1];
        aobj[0] = s;
    }

    @Override
    public void notifySuccess(Object obj1)
    {
        boolean flag;
        if (section.items != null && !section.items.isEmpty())
        {
            flag = true;
        } else
        {
            flag = false;
        }
        page.actionBarMenu.findItemById(2131493783).enabled = flag;
    }
}
