package flipboard.service;

import flipboard.model.Magazine;

import java.util.List;

class LoadMagazinesHandler extends DatabaseHandler {
    final User owner;
    final List contributedMagazines;
    final List ownedMagazines;

    LoadMagazinesHandler(User user, List contributedMagazines, List ownedMagazines) {
        super();
        this.owner = user;
        this.contributedMagazines = contributedMagazines;
        this.ownedMagazines = ownedMagazines;
    }

    @Override
    public final void setUp() {
        if (tableExists("magazines")) {
            executeQuery("SELECT * FROM MAGAZINES WHERE uid = ? ORDER BY contributor ASC, id ASC", owner.uid);
            while (cursor.moveToNext()) {
                Magazine m = Magazine.magazineFromDatabaseHandler(this);
                boolean contributingTo = getInt("contributor") == 1;
                if (contributingTo) {
                    contributedMagazines.add(m);
                } else {
                    ownedMagazines.add(m);
                }
            }
        } else {
            User.log.error("Unable to load magazines because table doesn't exist");
        }
    }
}
