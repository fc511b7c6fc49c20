package flipboard.service;

import rx.functions.Action1;

/**
 * Error handler for a user-info request. The error object is dropped, and the observer, if any,
 * gets notifyFailure with a null message.
 */
class UserInfoErrorAction implements Action1 {

    final User user;
    final Flap$TypedResultObserver observer;

    UserInfoErrorAction(User user, Flap$TypedResultObserver observer) {
        this.user = user;
        this.observer = observer;
    }

    @Override
    public void call(Object error) {
        if (this.observer != null) {
            this.observer.notifyFailure(null);
        }
    }
}
