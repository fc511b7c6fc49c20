/*
 * Makes sure the userstate table has a row for the user, inserting one that holds only the uid
 * when the query finds none.
 */
package flipboard.service;

import android.content.ContentValues;

class UserStateRowCreator extends DatabaseHandler {

    final User user;

    UserStateRowCreator(User user) {
        this.user = user;
    }

    @Override
    public final void setUp() {
        executeQuery("select uid from userstate where uid = ?", this.user.uid);
        if (!this.cursor.moveToNext()) {
            ContentValues values = new ContentValues();
            values.put("uid", this.user.uid);
            insert(values);
        }
    }
}
