/*
 * Observer for account requests that sends maintenance and generic failures to onError with code
 * 1100, so every error reaches subclasses through one method.
 */
package flipboard.service;

import flipboard.model.UserInfo;

public abstract class Flap$AccountRequestObserver implements Flap$TypedResultObserver<UserInfo> {
    public abstract void onError(int errorCode, String message);

    public void onMaintenance() {
        this.onError(1100, "Down for maintenance");
    }

    @Override
    public void notifyFailure(String message) {
        this.onError(1100, message);
    }
}
