package flipboard.gui.section;

import flipboard.activities.FeedActivity;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.service.Flap$TypedResultObserver;
import flipboard.service.Section;
import flipboard.service.Section$Message;
import flipboard.util.Log;
import flipboard.util.ShareHelper;

class SectionFragmentCoverResetObserver implements Flap$TypedResultObserver {
    final SectionFragment fragment;

    SectionFragmentCoverResetObserver(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public void notifySuccess(Object obj) {
        int i = 0;
        Log log = ShareHelper.log;
        Object[] objArr = new Object[1];
        objArr[0] = (FLObject) obj;
        Section section = this.fragment.section;
        FeedItem feedItem = this.fragment.section.sectionItem;
        FeedItem feedItem2 = section.coverItem;
        feedItem.coverImage = null;
        section.setCoverItem(feedItem.copy());
        while (true) {
            int i2 = i;
            if (i2 < section.items.size()) {
                if (section.items.get(i2).equals(feedItem2)) {
                    section.items.remove(i2);
                    section.items.add(i2, section.coverItem);
                    log = ShareHelper.log;
                    objArr = new Object[1];
                    objArr[0] = Integer.valueOf(i2);
                    break;
                }
                i = i2 + 1;
            } else {
                break;
            }
        }
        section.markUpdated(true);
        section.saveChanges();
        section.notifyObservers(Section$Message.NEW_COVER_ITEM, section.coverItem);
        if (this.fragment.getActivity() instanceof FeedActivity) {
            this.fragment.flipboardManager.runOnMainThread(new SectionFragmentCoverResetNotifier(this));
        }
    }

    @Override
    public void notifyFailure(String str) {
        Log log = ShareHelper.log;
        Object[] objArr = new Object[1];
        objArr[0] = str;
    }
}
