/*
 * Observer given to switchToUser by the SSO web client. It ignores the notification's arguments
 * and posts FinishLogin to the main thread, so any notification ends the login as successful.
 */
package flipboard.activities;

import flipboard.service.FlipboardManager;
import flipboard.util.Observer;

class SSOLoginActivity$SwitchUserObserver implements Observer {

	SSOLoginActivity$SwitchUserObserver(SSOLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void notify(Object sender, Object message, Object data) {
		FlipboardManager flipboardManager = activity.flipboardManager;
		SSOLoginActivity$SwitchUserObserver$FinishLogin finishTask = new SSOLoginActivity$SwitchUserObserver$FinishLogin(this);
		flipboardManager.runOnMainThread(finishTask);
	}

	final SSOLoginActivity activity;
}
