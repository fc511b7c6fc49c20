package flipboard.service;

import flipboard.util.Log;

import java.util.Iterator;
import java.util.List;

class RemoveAccountsHandler extends DatabaseHandler {
    final User owner;
    final List accounts;

    RemoveAccountsHandler(User user, List accounts) {
        super();
        this.owner = user;
        this.accounts = accounts;
    }

    @Override
    public final void setUp() {
        Iterator it = accounts.iterator();
        while (it.hasNext()) {
            Account removed = (Account) it.next();
            Log log = User.log;
            (new Object[1])[0] = removed;
            delete("id = ?", new String[] {String.valueOf(removed.databaseId)});
            owner.accounts.remove(removed.getKey2());
            owner.notifyObservers(User$Message.ACCOUNT_REMOVED, removed);
        }
    }
}
