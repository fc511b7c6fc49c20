package flipboard.activities;

import flipboard.service.DialogHandler;

class ServiceLoginActivity$1$2 implements Runnable {
    final ServiceLoginActivity$1 outer;

    ServiceLoginActivity$1$2(ServiceLoginActivity$1 o) {
        outer = o;
    }

    @Override
    public void run() {
        DialogHandler.dismissDialog(outer.baseActivity, "authenticating");
        outer.loginActivity.getToast().show(2130837979, outer.loginActivity.getString(2131690002));
    }

}
