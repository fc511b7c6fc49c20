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
			user.addAccount(task.account);
			task.account.meta.modified = false;
		} else {
			task.postpone();
		}
	}
}
