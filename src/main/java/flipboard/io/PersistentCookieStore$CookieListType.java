/*
 * Type token for CopyOnWriteArrayList<PersistentCookieStore$Cookie>, so the JSON layer can read a
 * cookie list together with its element type.
 */
package flipboard.io;

import flipboard.json.TypeDescriptor;

import java.util.concurrent.CopyOnWriteArrayList;

class PersistentCookieStore$CookieListType extends TypeDescriptor<CopyOnWriteArrayList<PersistentCookieStore$Cookie>> {

    final PersistentCookieStore cookieStore;

    PersistentCookieStore$CookieListType(PersistentCookieStore store) {
        super();
        cookieStore = store;
    }
}
