/*
 * On success, this callback submits one follow usage event for each entry in sectionIds, all in a
 * single batch. Each event carries the section's remote id, partner id, feed type and the nav
 * source. Subclasses supply only that source, through getFollowFrom.
 */
package flipboard.service;

import flipboard.model.FLObject;
import flipboard.usage.FlipboardUsageManager;
import flipboard.usage.UsageEvent;
import flipboard.usage.UsageEvent.CommonEventData;
import flipboard.usage.UsageEvent.EventAction;
import flipboard.usage.UsageEvent.EventCategory;
import flipboard.usage.UsageEvent.FollowFrom;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注行为链接地址跟踪的接口
 */
public abstract class FollowUsageCallBack extends FlapCallback<FLObject> {
    private List<String> sectionIds;
    private Section section;

    public FollowUsageCallBack(List<String> sectionIds, Section section) {
        this.sectionIds = sectionIds;
        this.section = section;
    }

    public abstract FollowFrom getFollowFrom();
    @Override public final void onSuccess() {

        // Called once, and the same source is shared by every event in the batch.
        FollowFrom from = getFollowFrom();
        List<UsageEvent> event = new ArrayList<>(sectionIds.size());
        //统计
        for (String id : sectionIds) {
            // The number of events equals the size of sectionIds, and an empty list submits an
            // empty batch.
            UsageEvent usage = new UsageEvent(EventAction.follow, EventCategory.social);
            usage.set(CommonEventData.section_id, section.tocSection.remoteid);
            usage.set(CommonEventData.partner_id, section.meta.partnerId);
            usage.set(CommonEventData.type, section.tocSection.feedType);
            usage.set(CommonEventData.nav_from, from);
            event.add(usage);
        }
        FlipboardUsageManager.getInstance().submit(event);
    }
}
