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

    /** The host that the cookie belongs to: its domain, or else the host of the URI that set it. */
    String host() {
        return this.domain != null ? this.domain : (this.uri != null ? URI.create(this.uri).getHost() : null);
    }

    /** Whether the cookie goes with a request to the URI: its host is, or is under, the cookie's host, and its path starts with the cookie's path. */
    boolean matches(URI target) {
        String host = host();
        String targetHost = target.getHost();
        if (host == null || targetHost == null) {
            return false;
        }
        boolean hostMatches = targetHost.equalsIgnoreCase(host) || targetHost.toLowerCase().endsWith((host.startsWith(".") ? "" : ".") + host.toLowerCase());
        return hostMatches && (this.path == null || (target.getPath() != null && target.getPath().startsWith(this.path)));
    }

    /** A cookie is the same cookie when its name, host and path are. */
    @Override
    public boolean equals(Object o) {
        if (o instanceof PersistentCookieStore$Cookie) {
            PersistentCookieStore$Cookie other = (PersistentCookieStore$Cookie) o;
            return (this.name + "|" + host() + "|" + this.path).equals(other.name + "|" + other.host() + "|" + other.path);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return (this.name + "|" + host() + "|" + this.path).hashCode();
    }
}
