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

    SectionPageTitleObserver(SectionPage sectionpage, FLTextIntf fltextintf)
    {
        page = sectionpage;
        textView = fltextintf;
    }

    @Override
    public void notify(Object obj, Object obj1, Object obj2)
    {
        Section section;
        boolean flag;
        boolean flag1;
        boolean flag2;
        section = (Section)obj;
        if (obj1 == Section$Message.END_UPDATE)
        {
            flag = true;
        } else
        {
            flag = false;
        }
        if (section.tocSection.remoteid != null && section.tocSection.remoteid.equals(page.section.tocSection.remoteid))
        {
            flag1 = true;
        } else
        {
            flag1 = false;
        }
        String s = section.getDisplayTitle();
        flag2 = s != null && !s.equals(textView.getText());
        // Once the update has ended, stop observing and show the new text if it changed for this page's section
        if (flag)
        {
            section.removeObserver(this);
            SectionPage.clearSectionObserver(page);
            if (flag1 && flag2)
            {
                page.manager.postToMainThread(new SetTextRunnable(this, s));
            }
        }
    }
}
