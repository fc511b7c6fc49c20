/*
 * Both overloads start from newEvent, which sets the section's remote id (when a section is given)
 * and the service id as target_id. Each then adds what the action acted on: either an item's id,
 * type, partner id and source URL, or a bare URL.
 */
package flipboard.usage;

import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * Builds the usage events of social actions (like, share, comment, compose, mute) from the section
 * and the item or URL that they act on; the caller submits them.
 */
public class UsageV2MigrationHelper {

    public static UsageEvent getSocialActionEvent(UsageEvent.EventCategory category, UsageEvent.EventAction action, Section section, FeedItem item, String serviceId) {
        UsageEvent event = newEvent(category, action, section, serviceId);
        // Without an item the event carries only the section and target ids.
        if (item != null) {
            event.set(UsageEvent.CommonEventData.item_id, item.id)
                    .set(UsageEvent.CommonEventData.item_type, item.type)
                    .set(UsageEvent.CommonEventData.item_partner_id, item.partnerID)
                    .set(UsageEvent.CommonEventData.url, item.sourceURL);
        }
        return event;
    }

    public static UsageEvent getSocialActionEvent(UsageEvent.EventCategory category, UsageEvent.EventAction action, Section section, String url, String serviceId) {
        return newEvent(category, action, section, serviceId).set(UsageEvent.CommonEventData.url, url);
    }

    private static UsageEvent newEvent(UsageEvent.EventCategory category, UsageEvent.EventAction action, Section section, String serviceId) {
        UsageEvent event = new UsageEvent(action, category);
        if (section != null) {
            event.set(UsageEvent.CommonEventData.section_id, section.tocSection.remoteid);
        }
        // target_id is set even when the section is null.
        return event.set(UsageEvent.CommonEventData.target_id, serviceId);
    }
}
