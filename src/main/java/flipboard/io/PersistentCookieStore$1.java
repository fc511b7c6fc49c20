package flipboard.io;

import flipboard.json.TypeDescriptor;

import java.util.concurrent.CopyOnWriteArrayList;

class PersistentCookieStore$1 extends TypeDescriptor<CopyOnWriteArrayList<PersistentCookieStore$Cookie>> {

    final PersistentCookieStore cookieStore;

    PersistentCookieStore$1(PersistentCookieStore store) {
        super();
        cookieStore = store;
    }
}
