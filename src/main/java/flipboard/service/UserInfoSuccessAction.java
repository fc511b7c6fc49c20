package flipboard.service;

import flipboard.model.UserInfo;
import flipboard.model.UserState;

import rx.functions.Action1;

/**
 * Success handler for a user-info request. It applies the reply to the user's accounts, read-later
 * services, magazines and synced state, then tells the optional observer of success with null.
 */
class UserInfoSuccessAction implements Action1 {

    final User user;
    final Flap$TypedResultObserver observer;

    UserInfoSuccessAction(User user, Flap$TypedResultObserver observer) {
        this.user = user;
        this.observer = observer;
    }

    @Override
    public void call(Object userInfoResponse) {
        UserInfo userInfo = ((UserInfo) userInfoResponse).get();
        // An empty reply leaves the user untouched, yet the observer still hears success.
        if (!userInfo.empty()) {
            this.user.updateAccounts(userInfo.myServices, userInfo.myReadLaterServices);
            this.user.setMagazines(userInfo.magazines);
            this.user.syncUserState(new UserState(userInfo));
        }
        if (this.observer != null) {
            this.observer.notifySuccess(null);
        }
    }
}
