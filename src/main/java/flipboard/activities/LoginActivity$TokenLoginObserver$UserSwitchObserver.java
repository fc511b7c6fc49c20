/*
 * Observer given to switchToUser for a token login. It carries the UserInfo so FinishSignIn can
 * read hasToc. It ignores all three notify arguments and posts FinishSignIn to the main thread
 * whenever it is notified.
 */
package flipboard.activities;

import flipboard.model.UserInfo;
import flipboard.util.Observer;

class LoginActivity$TokenLoginObserver$UserSwitchObserver implements Observer {
    LoginActivity$TokenLoginObserver$UserSwitchObserver(LoginActivity$TokenLoginObserver parent, UserInfo userInfo) {
        this.parent = parent;
        this.info = userInfo;
    }

    final LoginActivity$TokenLoginObserver parent;
    final UserInfo info;

    @Override
    public void notify(Object source, Object message, Object extra) {
        this.parent.activity.flipboardManager.runOnMainThread(new LoginActivity$TokenLoginObserver$UserSwitchObserver$FinishSignIn(this));
    }
}
