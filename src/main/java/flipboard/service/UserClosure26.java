package flipboard.service;

import android.content.ContentValues;

import flipboard.json.JsonSerializationWrapper;
import flipboard.usage.UsageEvent;
import flipboard.usage.UsageEvent$CommonEventData;
import flipboard.usage.UsageEvent$EventAction;
import flipboard.usage.UsageEvent$EventCategory;
import flipboard.usage.UsageEvent$FollowFrom;

class UserClosure26 extends DatabaseHandler {

    final User user;
    final Section section;
    final boolean sendEvent;
    final UsageEvent$FollowFrom from;

    UserClosure26(User user, Section section, boolean sendEvent, UsageEvent$FollowFrom from) {
        this.user = user;
        this.section = section;
        this.sendEvent = sendEvent;
        this.from = from;
    }

    @Override
    public final void setUp() {
        ContentValues values = new ContentValues();
        values.put("uid", this.user.uid);
        values.put("pos", Integer.valueOf(this.section.position));
        values.put("descriptor", JsonSerializationWrapper.toBytes(this.section.descriptor));
        values.put("metaData", JsonSerializationWrapper.toBytes(this.section.metaData));
        this.section.id = insert(values);
        if (this.section.id >= 0) {
            if (this.sendEvent) {
                UsageEvent event = new UsageEvent(UsageEvent$EventAction.subscribe, UsageEvent$EventCategory.section);
                event.set(UsageEvent$CommonEventData.section_id, this.section.descriptor.remoteid);
                event.set(UsageEvent$CommonEventData.nav_from, this.from);
                event.set(UsageEvent$CommonEventData.type, this.section.descriptor.feedType);
                event.submit();
            }
        }
    }
}
