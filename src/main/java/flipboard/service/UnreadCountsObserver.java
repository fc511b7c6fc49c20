package flipboard.service;

import flipboard.model.FLObject;
import flipboard.util.Log;

class UnreadCountsObserver implements Flap$TypedResultObserver<FLObject> {
    final User user;

    UnreadCountsObserver(User user) {
        this.user = user;
    }

    @Override
    public void notifySuccess(FLObject response) {
        FLObject unreadCounts = response.getObject("unreadcounts");
        for (String unread : unreadCounts.keySet()) {
            if (unread.equals(user.notificationsSection.tocSection.remoteid)) {
                int newCount = unreadCounts.getInt(unread);
                if (newCount != user.counter) {
                    user.counter = newCount;
                    user.notifyObservers(User$Message.UNREAD_NOTIFICATIONS_UPDATED, null);
                }
            }
        }
    }

    @Override
    public void notifyFailure(String message) {
        Log log = Log.mainLog;
        (new Object[1])[0] = message;
    }
}
