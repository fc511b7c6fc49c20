package flipboard.service;

import rx.functions.Action1;

class UserClosure16 implements Action1 {

    final User user;
    final Flap$TypedResultObserver observer;

    UserClosure16(User user, Flap$TypedResultObserver observer) {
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
