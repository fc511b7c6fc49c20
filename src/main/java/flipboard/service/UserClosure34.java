package flipboard.service;

import flipboard.usage.UsageEvent;
import flipboard.usage.UsageEvent$CommonEventData;
import flipboard.usage.UsageEvent$EventAction;
import flipboard.usage.UsageEvent$EventCategory;
import flipboard.usage.UsageEvent$FollowFrom;

class UserClosure34 implements User$StateChanger {

    final User user;
    final Section section;
    final boolean sendEvent;
    final UsageEvent$FollowFrom from;

    UserClosure34(User user, Section section, boolean sendEvent, UsageEvent$FollowFrom from) {
        this.user = user;
        this.section = section;
        this.sendEvent = sendEvent;
        this.from = from;
    }

    @Override
    public final boolean apply() {
        int index = this.user.sections.indexOf(this.section);
        if (index < 0) {
            User.log.error("failed to find section for deleting: %s", this.section.descriptor.remoteid);
            return false;
        }
        this.user.sections.remove(index);
        this.section.removeObserver(this.user.sectionObserver);
        if (this.sendEvent) {
            new UsageEvent(UsageEvent$EventAction.unsubscribe, UsageEvent$EventCategory.section)
                    .set(UsageEvent$CommonEventData.section_id, this.section.descriptor.remoteid)
                    .set(UsageEvent$CommonEventData.partner_id, this.section.metaData.partnerId)
                    .set(UsageEvent$CommonEventData.nav_from, this.from)
                    .set(UsageEvent$CommonEventData.type, this.section.descriptor.feedType)
                    .submit();
        }
        return true;
    }
}
