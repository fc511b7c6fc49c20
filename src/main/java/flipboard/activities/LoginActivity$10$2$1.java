package flipboard.activities;

import android.app.Activity;
import android.content.DialogInterface;

import flipboard.util.AndroidUtil;

class LoginActivity$10$2$1 implements DialogInterface.OnClickListener {
    LoginActivity$10$2$1(LoginActivity$10$2 parent, String helpUrl) {
        this.parent = parent;
        this.helpUrl = helpUrl;
    }

    final String helpUrl;
    final LoginActivity$10$2 parent;

    @Override
    public void onClick(DialogInterface d, int which) {
        AndroidUtil.openDetailActivityForResult((Activity) this.parent.observer.activity, this.parent.manager.appendFlapParams(this.helpUrl));
    }
}
