package flipboard.persist;

import java.lang.reflect.Type;

/**
 * Stores arbitrary Objects in a File.  The {@link #load(String, java.lang.reflect.Type) load} method is
 * synchronous.
 */
public interface Persister {
    public void store(String key, Object value);

    public <T> T load(String key, Type klass);

    public void remove(String key);
}
