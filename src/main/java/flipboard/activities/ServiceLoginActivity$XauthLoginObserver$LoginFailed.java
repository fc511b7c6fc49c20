package flipboard.activities;

import flipboard.service.DialogHandler;

class ServiceLoginActivity$XauthLoginObserver$LoginFailed implements Runnable {
    final ServiceLoginActivity$XauthLoginObserver outer;

    ServiceLoginActivity$XauthLoginObserver$LoginFailed(ServiceLoginActivity$XauthLoginObserver observer) {
        outer = observer;
    }

    @Override
    public void run() {
        DialogHandler.dismissDialog(outer.baseActivity, "authenticating");
        outer.loginActivity.getToast().show(2130837979, outer.loginActivity.getString(2131690002));
    }

}
