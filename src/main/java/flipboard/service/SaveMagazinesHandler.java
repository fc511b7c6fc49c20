package flipboard.service;

import android.content.ContentValues;

import flipboard.json.JsonSerializationWrapper;
import flipboard.model.Magazine;

import java.util.List;

class SaveMagazinesHandler extends DatabaseHandler {
    final User owner;
    final boolean contributor;
    final List magazines;

    SaveMagazinesHandler(User user, boolean contributor, List magazines) {
        super();
        this.owner = user;
        this.contributor = contributor;
        this.magazines = magazines;
    }

    @Override
    public final void setUp() {
        if (tableExists("magazines")) {
            deleteRows("uid = ? AND contributor = ?", new String[]{owner.uid, contributor ? "1" : "0"});
            for (int i = 0; i < magazines.size(); i++) {
                Magazine magazine = (Magazine) magazines.get(i);
                ContentValues values = new ContentValues();
                values.put("uid", owner.uid);
                values.put("contributor", contributor);
                values.put("descriptor", JsonSerializationWrapper.toBytes(magazine));
                insert(values);
            }
        } else {
            User.log.error("Unable to save magazines because table doesn't exist");
        }
    }
}
