/*
 * Wraps a caller's observer for the api token request. On success the access and refresh tokens
 * are read from the reply, stored on the manager and saved before the caller is told, so the
 * caller can use them at once. A failure only passes the message on.
 */
package flipboard.service;

import flipboard.model.FLObject;

// Keeps the api token that the server gave, then tells the caller.
class FlipboardManagerApiTokenObserver implements Flap$TypedResultObserver<FLObject> {
    final FlipboardManager manager;
    final Flap$TypedResultObserver<FLObject> observer;

    FlipboardManagerApiTokenObserver(FlipboardManager manager, Flap$TypedResultObserver<FLObject> observer) {
        this.manager = manager;
        this.observer = observer;
    }

    @Override
    public void notifySuccess(FLObject result) {
        manager.accessToken = result.getString("access_token");
        manager.refreshToken = result.getString("refresh_token");
        manager.saveAccessTokens();
        if (observer != null) {
            observer.notifySuccess(result);
        }
    }

    @Override
    public void notifyFailure(String message) {
        if (observer != null) {
            observer.notifyFailure(message);
        }
    }
}
