package flipboard.service;

class LoadAccountsHandler extends DatabaseHandler {
    final User owner;

    LoadAccountsHandler(User user) {
        super();
        this.owner = user;
    }

    @Override
    public final void setUp() {
        executeQuery("SELECT * FROM ACCOUNTS where uid = ?", owner.uid);
        while (this.cursor.moveToNext()) {
            Account account = new Account(this);
            owner.accounts.put(account.getKey2(), account);
        }
    }
}
