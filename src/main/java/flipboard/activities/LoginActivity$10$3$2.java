package flipboard.activities;

import android.content.DialogInterface;

import flipboard.util.AndroidUtil;

class LoginActivity$10$3$2 implements DialogInterface.OnClickListener {
    LoginActivity$10$3$2(LoginActivity$10$3 parent, String helpUrl) {
        this.parent = parent;
        this.helpUrl = helpUrl;
    }

    final String helpUrl;
    final LoginActivity$10$3 parent;

    @Override
    public void onClick(DialogInterface d, int which) {
        AndroidUtil.openDetailActivity(this.parent.observer.activity, this.parent.manager.appendFlapParams(this.helpUrl), null);
    }
}
