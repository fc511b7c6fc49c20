/*
 * Delayed timer task that, when it fires, hands the account's meta save to a background
 * Account$MetaSaveTask$AddToUser, carrying the account and the user it was created for.
 */
package flipboard.service;

import flipboard.util.ProcrastinatingTimerTask;

class Account$MetaSaveTask extends ProcrastinatingTimerTask {
	final Account account;
	final User user;

	Account$MetaSaveTask(Account account, User user) {
		this.account = account;
		this.user = user;
	}

	@Override
	public final void onDelayedRun() {
		FlipboardManager.instance.runInBackground("Account:metaChanged", new Account$MetaSaveTask$AddToUser(this));
	}
}
