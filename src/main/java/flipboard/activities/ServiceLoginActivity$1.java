package flipboard.activities;

import flipboard.model.UserInfo;
import flipboard.service.Flap$AccountRequestObserver;

/**
 * Handles the result of a native (xauth) login when it gets back from the server.
 */
class ServiceLoginActivity$1 extends Flap$AccountRequestObserver {
    final ServiceLoginActivity loginActivity;
    final FlipboardActivity baseActivity;

    ServiceLoginActivity$1(ServiceLoginActivity activity, FlipboardActivity baseActivity) {
        super();
        loginActivity = activity;
        this.baseActivity = baseActivity;
    }

    @Override
    public void notifySuccess(UserInfo result) {
        UserInfo userInfo = (UserInfo) result;
        loginActivity.flipboardManager.runOnMainThread(new ServiceLoginActivity$1$1(this, userInfo));
    }

    @Override
    public final void onError(int errorCode, String errorMessage) {
        loginActivity.flipboardManager.runOnMainThread(new ServiceLoginActivity$1$2(this));
    }

}
