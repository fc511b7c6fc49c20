package flipboard.activities;

import flipboard.model.ContentDrawerListItemHeader;
import flipboard.model.FeedItem;
import flipboard.model.SidebarGroup;
import flipboard.model.SidebarGroup$RenderHints;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rx.functions.Func1;

class SubsectionActivity$SidebarGroupsToItems implements Func1 {
    final SubsectionActivity activity;

    SubsectionActivity$SidebarGroupsToItems(SubsectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object call(Object sectionListItemsObjects) {
        List<SidebarGroup> items = (List<SidebarGroup>) sectionListItemsObjects;
        ArrayList arrayList = new ArrayList(20);
        Iterator iterator = items.iterator();
        SidebarGroup sg;
        SidebarGroup$RenderHints rh;
        while (iterator.hasNext()) {
            sg = (SidebarGroup) iterator.next();
            Iterator it = sg.renderHints.iterator();
            while (it.hasNext()) {
                rh = (SidebarGroup$RenderHints) it.next();
                if (rh.type.equals("sidebar") && !sg.getItems().isEmpty()) {
                    if (sg.title != null && sg.title.length() > 0) {
                        ContentDrawerListItemHeader header = new ContentDrawerListItemHeader(sg.title, null);
                        arrayList.add(header);
                    }
                    Iterator iterator2 = sg.getItems().iterator();
                    while (iterator2.hasNext()) {
                        FeedItem feedItem = (FeedItem) iterator2.next();
                        if (feedItem.title != null) {
                            arrayList.add(feedItem);
                        }
                        feedItem.setHideImageUrl(!rh.showImages);
                    }
                }
            }
        }
        return arrayList;
    }
}
