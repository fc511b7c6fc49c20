package flipboard.io;

import java.net.HttpCookie;
import java.net.URI;

public class PersistentCookieStore$Cookie {
    public String uri;
    public String domain;
    public String path;
    public String name;
    public String value;

    public PersistentCookieStore$Cookie() {
    }

    public PersistentCookieStore$Cookie(URI uri, HttpCookie cookie) {
        this();
        this.uri = uri.toString();
        this.name = cookie.getName();
        this.value = cookie.getValue();
        this.domain = cookie.getDomain();
        this.path = cookie.getPath();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof PersistentCookieStore$Cookie) {
            PersistentCookieStore$Cookie other = (PersistentCookieStore$Cookie) o;
            if (this.uri != null) {
                return this.uri.equals(other.uri);
            } else if (this.domain != null || this.path != null) {
                return (this.domain + this.path).equals(other.domain + other.path);
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        if (this.uri != null) {
            return this.uri.hashCode();
        } else if (this.domain != null || this.path != null) {
            return (this.domain + this.path).hashCode();
        } else {
            return 0;
        }
    }
}
