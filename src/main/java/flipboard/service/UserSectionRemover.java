package flipboard.service;

import flipboard.usage.UsageEvent;





/**
 * State change that takes a section out of the user's sections list and stops observing it, and
 * may submit an unsubscribe usage event.
 */
class UserSectionRemover implements User$StateChanger {

    final User user;
    final Section section;
    final boolean sendEvent;
    final UsageEvent.FollowFrom from;

    UserSectionRemover(User user, Section section, boolean sendEvent, UsageEvent.FollowFrom from) {
        this.user = user;
        this.section = section;
        this.sendEvent = sendEvent;
        this.from = from;
    }

    @Override
    public final boolean apply() {
        // Only the main sections list is searched. A section absent from it, such as one held in
        // extraSections, logs an error, and false reports no change.
        int index = this.user.sections.indexOf(this.section);
        if (index < 0) {
            User.log.error("failed to find section for deleting: %s", this.section.tocSection.remoteid);
            return false;
        }
        this.user.sections.remove(index);
        // Once detached, RELOGIN messages from this section no longer reach the user.
        this.section.removeObserver(this.user.sectionObserver);
        // The event carries the remote id, partner id, origin and feed type.
        if (this.sendEvent) {
            new UsageEvent(UsageEvent.EventAction.unsubscribe, UsageEvent.EventCategory.section)
                    .set(UsageEvent.CommonEventData.section_id, this.section.tocSection.remoteid)
                    .set(UsageEvent.CommonEventData.partner_id, this.section.meta.partnerId)
                    .set(UsageEvent.CommonEventData.nav_from, this.from)
                    .set(UsageEvent.CommonEventData.type, this.section.tocSection.feedType)
                    .submit();
        }
        return true;
    }
}
