package flipboard.service;

import android.content.ContentValues;

import flipboard.json.JsonSerializationWrapper;
import flipboard.util.Log;

class SaveAccountHandler extends DatabaseHandler {
    final User owner;
    final Account account;

    SaveAccountHandler(User user, Account account) {
        super();
        this.owner = user;
        this.account = account;
    }

    @Override
    public final void setUp() {
        ContentValues v = new ContentValues();
        Account oldA = owner.accounts.get(account.getKey2());
        v.put("uid", owner.uid);
        v.put("descriptor", JsonSerializationWrapper.toBytes(account.userService));
        v.put("service", (byte[]) null);
        v.put("serviceId", (byte[]) null);
        v.put("name", (byte[]) null);
        v.put("screenName", (byte[]) null);
        v.put("email", (byte[]) null);
        v.put("image", (byte[]) null);
        v.put("profile", (byte[]) null);
        v.put("metaData", JsonSerializationWrapper.toBytes(account.meta));
        if (oldA != null) {
            account.databaseId = oldA.databaseId;

            if (!account.meta.modified) {
                account.meta = oldA.meta;
            }

            if (!(account.meta.modified || !oldA.equals(account))) {
                return;
            }
            update(v, "id = ?", new String[] {String.valueOf(oldA.databaseId)});

            Log log = User.log;
            Object[] logArgs = {account.getService(), oldA.databaseId};
            // Replace entry in the map
            owner.accounts.put(account.getKey2(), account);
        } else {
            account.databaseId = insert(v);
            if (account.databaseId >= 0) {
                Log log = User.log;
                (new Object[1])[0] = account;
            }
            owner.accounts.put(account.getKey2(), account);
        }

        // Clear the meta data modified flag
        account.meta.modified = false;

        owner.notifyObservers(User$Message.ACCOUNT_ADDED, account);

        owner.updateSectionsForAccount(account);
    }
}
