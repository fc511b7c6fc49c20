package flipboard.service;

class Account$MetaSaveTask$AddToUser implements Runnable {
	final Account$MetaSaveTask task;

	Account$MetaSaveTask$AddToUser(Account$MetaSaveTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		User user = FlipboardManager.instance.user;
		if (user != null && user == task.user) {
			// the account as the user holds it now: one replaced since (a renamed profile) keeps this meta
			Account current = user.accounts.get(task.account.getKey2());
			user.addAccount(current != null ? current : task.account);
			task.account.meta.modified = false;
		} else {
			task.postpone();
		}
	}
}
