/*
 * Keeps HTTP cookies for java.net's cookie handling as one list saved through a persister under
 * the key "cookies". Every operation loads the whole list; mutating ones change it and store it
 * back, while reads only filter or copy it. Cookies are identified by name, host and path, so
 * adding one replaces its earlier version, and the list is kept to the 1000 most recently added
 * entries.
 */
package flipboard.io;

import flipboard.json.FlipboardSerializer;
import flipboard.persist.DiskPersister;
import flipboard.persist.MemoryBackedPersister;
import flipboard.persist.Persister;

import java.io.File;
import java.lang.reflect.Type;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PersistentCookieStore implements CookieStore {
    /**
     * Generic list type given to the persister so the stored list loads back with
     * PersistentCookieStore$Cookie elements.
     */
    private final Type cookieListType;
    private Persister persister;

    public PersistentCookieStore(File file) {
        this.cookieListType = new PersistentCookieStore$CookieListType(this).getType();
        this.persister = new MemoryBackedPersister(new DiskPersister(file, new FlipboardSerializer()));
    }

    private synchronized List<PersistentCookieStore$Cookie> loadCookies() {
        List<PersistentCookieStore$Cookie> cookies = (List<PersistentCookieStore$Cookie>) this.persister.load("cookies", this.cookieListType);
        if (cookies != null) {
            // if there are too many cached cookies, remove from the oldest
            if (cookies.size() > 1000) {
                cookies.subList(0, cookies.size() - 1000).clear();
            }
        } else {
            // Nothing stored yet yields an empty list for later adds to fill and store.
            cookies = new CopyOnWriteArrayList<PersistentCookieStore$Cookie>();
        }
        return cookies;
    }

    @Override
    public synchronized void add(URI uri, HttpCookie httpCookie) {
        PersistentCookieStore$Cookie cookie = new PersistentCookieStore$Cookie(uri, httpCookie);
        List<PersistentCookieStore$Cookie> cookies = loadCookies();
        // Removing the equal cookie first moves an updated cookie to the end, making it the newest
        // and the last to be trimmed.
        cookies.remove(cookie); // remove old version if exists
        cookies.add(cookie);
        // if there are too many cached cookies, remove from the oldest
        if (cookies.size() > 1000) {
            cookies.subList(0, cookies.size() - 1000).clear();
        }
        persister.store("cookies", cookies);
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        List<PersistentCookieStore$Cookie> cookies = loadCookies();
        List<HttpCookie> httpCookies = new ArrayList<HttpCookie>(cookies.size());
        for (PersistentCookieStore$Cookie cookie: cookies) {
            if (cookie.matches(uri)) {
                // Only name, value, domain and path are kept, so returned cookies carry no other
                // attributes such as expiry.
                HttpCookie httpCookie = new HttpCookie(cookie.name, cookie.value);
                httpCookie.setDomain(cookie.domain);
                httpCookie.setPath(cookie.path);
                httpCookies.add(httpCookie);
            }
        }
        return httpCookies;
    }

    @Override
    public List<HttpCookie> getCookies() {
        List<PersistentCookieStore$Cookie> cookies = loadCookies();
        List<HttpCookie> httpCookies = new ArrayList<HttpCookie>();
        for (PersistentCookieStore$Cookie cookie: cookies) {
            HttpCookie httpCookie = new HttpCookie(cookie.name, cookie.value);
            httpCookie.setDomain(cookie.domain);
            httpCookie.setPath(cookie.path);
            httpCookies.add(httpCookie);
        }
        return httpCookies;
    }

    @Override
    public List<URI> getURIs() {
        List<PersistentCookieStore$Cookie> cookies = loadCookies();
        List<URI> uris = new ArrayList<URI>(cookies.size());
        // One URI per cookie, so a URI that set several cookies appears several times; unparseable
        // ones are skipped.
        for (PersistentCookieStore$Cookie cookie: cookies) {
            try {
                uris.add(new URI(cookie.uri));
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
        return uris;
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie httpCookie) {
        List<PersistentCookieStore$Cookie> cookies = loadCookies();
        boolean removed = cookies.remove(new PersistentCookieStore$Cookie(uri, httpCookie));
        // The list is stored only when a cookie with the same name, host and path was found.
        if (removed) {
            persister.store("cookies", cookies);
        }
        return removed;
    }

    @Override
    public synchronized boolean removeAll() {
        List<PersistentCookieStore$Cookie> cookies = loadCookies();
        // Stores an empty list and reports success whether or not anything was there.
        cookies.clear();
        persister.store("cookies", cookies);
        return true;
    }

}
