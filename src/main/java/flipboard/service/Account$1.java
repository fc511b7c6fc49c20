package flipboard.service;

import flipboard.util.ProcrastinatingTimerTask;

class Account$1 extends ProcrastinatingTimerTask {
	final Account account;
	final User user;

	Account$1(Account account, User user) {
		this.account = account;
		this.user = user;
	}

	@Override
	public final void onDelayedRun() {
		FlipboardManager.instance.runInBackground("Account:metaChanged", new Account$1$1(this));
	}
}
