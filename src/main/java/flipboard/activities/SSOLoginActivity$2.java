package flipboard.activities;

import flipboard.service.FlipboardManager;
import flipboard.util.Observer;

class SSOLoginActivity$2 implements Observer {

	SSOLoginActivity$2(SSOLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void notify(Object sender, Object message, Object data) {
		FlipboardManager flipboardManager = activity.flipboardManager;
		SSOLoginActivity$2$1 finishTask = new SSOLoginActivity$2$1(this);
		flipboardManager.runOnMainThread(finishTask);
	}

	final SSOLoginActivity activity;
}
