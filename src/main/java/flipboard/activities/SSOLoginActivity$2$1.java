package flipboard.activities;

import android.app.Activity;

class SSOLoginActivity$2$1 implements Runnable {

	SSOLoginActivity$2$1(SSOLoginActivity$2 parentObserver) {
		this.parentObserver = parentObserver;
	}

	@Override
	public void run() {
		parentObserver.activity.flipboardManager.clearFirstLaunch();
		parentObserver.activity.setResult(Activity.RESULT_OK);
		parentObserver.activity.finish();
	}

	final SSOLoginActivity$2 parentObserver;
}
