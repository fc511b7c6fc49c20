package flipboard.persist;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;

/**
 * A Persister that reads and writes Objects to the filesystem using a Serializer.
 */
public class DiskPersister implements Persister {
    public final File dir;
    private final Serializer serializer;

    /**
     * Create a Persister that writes to {@code dir}.
     * @param dir the directory the files are stored in
     * @param serializer the serializer to use for marshalling
     */
    public DiskPersister(File dir, Serializer serializer) {
        this.dir = dir;
        this.serializer = serializer;
    }

    @Override
    public final void store(String key, Object value) {
        key = encodeKey(key);
        serializer.save(new File(dir, key), value);
    }

    @Override
    public final <T> T load(String key, Type klass) {
        key = encodeKey(key);
        return serializer.load(new File(dir, key), klass);
    }

    @Override
    public final void remove(String key) {
        key = encodeKey(key);
        File f = new File(dir, key);
        f.delete();
    }

    private static String encodeKey(String key) {
        try {
            key = URLEncoder.encode(key, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return key;
    }
}
