/*
 * Observer of the user's messages that follows the given service once a sync succeeds. The follow
 * is recorded as coming from sstream_default, and every other message is ignored.
 */
package flipboard.sstream;

import flipboard.service.User;
import flipboard.service.User$Message;
import flipboard.usage.UsageEvent;
import flipboard.util.Log;

import flipboard.util.Observer;

class SstreamBroadcastReceiver$FollowServiceAfterSync implements Observer {
    final SstreamBroadcastReceiver receiver;
    final User user;
    final String serviceName;

    SstreamBroadcastReceiver$FollowServiceAfterSync(SstreamBroadcastReceiver receiver, User user, String serviceName) {
        this.receiver = receiver;
        this.user = user;
        this.serviceName = serviceName;
    }

    @Override
    public void notify(Object sender, Object messageObj, Object object) {
        // The cast comes before the comparison, so a message of another type throws
        // ClassCastException rather than being skipped.
        if ((User$Message) messageObj == User$Message.SYNC_SUCCEEDED) {
            Log.logApi(Log.Level.DEBUG, "App down sync succeeded", new Object[0]);
            receiver.followService(this.user, this.serviceName, UsageEvent.FollowFrom.sstream_default);
        }
    }
}
