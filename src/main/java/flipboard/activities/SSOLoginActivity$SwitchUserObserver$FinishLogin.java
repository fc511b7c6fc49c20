/*
 * Final main-thread step of an SSO login: it clears the first-launch flag, sets the result to
 * RESULT_OK and finishes SSOLoginActivity.
 */
package flipboard.activities;

import android.app.Activity;

class SSOLoginActivity$SwitchUserObserver$FinishLogin implements Runnable {

	SSOLoginActivity$SwitchUserObserver$FinishLogin(SSOLoginActivity$SwitchUserObserver parentObserver) {
		this.parentObserver = parentObserver;
	}

	@Override
	public void run() {
		parentObserver.activity.flipboardManager.clearFirstLaunch();
		// The result is set before finish so that the caller receives RESULT_OK.
		parentObserver.activity.setResult(Activity.RESULT_OK);
		parentObserver.activity.finish();
	}

	final SSOLoginActivity$SwitchUserObserver parentObserver;
}
