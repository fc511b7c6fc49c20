package flipboard.activities;

import flipboard.model.UserInfo;
import flipboard.util.Observer;

class LoginActivity$13$1 implements Observer {
    LoginActivity$13$1(LoginActivity$13 parent, UserInfo userInfo) {
        this.parent = parent;
        this.info = userInfo;
    }

    final LoginActivity$13 parent;
    final UserInfo info;

    @Override
    public void notify(Object o, Object message, Object extra) {
        this.parent.activity.flipboardManager.runOnMainThread(new LoginActivity$13$1$1(this));
    }
}
