package flipboard.service;

class Account$1$1 implements Runnable {
	final Account$1 task;

	Account$1$1(Account$1 task) {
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
