package flipboard.service;

import android.content.ContentValues;

import flipboard.json.JsonSerializationWrapper;
import flipboard.usage.UsageEvent;





/**
 * Inserts a row for the section holding the user's uid, its position, and its descriptor and meta
 * as JSON bytes. The new row id is stored in databaseId, and a subscribe usage event may follow.
 */
class UserSectionRowInserter extends DatabaseHandler {

    final User user;
    final Section section;
    final boolean sendEvent;
    final UsageEvent.FollowFrom from;

    UserSectionRowInserter(User user, Section section, boolean sendEvent, UsageEvent.FollowFrom from) {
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
        values.put("descriptor", JsonSerializationWrapper.toBytes(this.section.tocSection));
        values.put("metaData", JsonSerializationWrapper.toBytes(this.section.meta));
        // databaseId is what the updater and the deleters later match on. Only a non-negative id
        // is treated as a successful insert.
        this.section.databaseId = insert(values);
        if (this.section.databaseId >= 0) {
            // The event carries the remote id, origin and feed type, and is sent only when
            // sendEvent is set.
            if (this.sendEvent) {
                UsageEvent event = new UsageEvent(UsageEvent.EventAction.subscribe, UsageEvent.EventCategory.section);
                event.set(UsageEvent.CommonEventData.section_id, this.section.tocSection.remoteid);
                event.set(UsageEvent.CommonEventData.nav_from, this.from);
                event.set(UsageEvent.CommonEventData.type, this.section.tocSection.feedType);
                event.submit();
            }
        }
    }
}
