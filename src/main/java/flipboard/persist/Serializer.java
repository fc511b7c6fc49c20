package flipboard.persist;

import java.io.File;
import java.lang.reflect.Type;

/**
 * Saves and loads Objects to files.
 */
public interface Serializer {
    /**
     * save {@code src} to {@code dest}.
     */
    public void save(File dest, Object src);

    /**
     * load an object of {@code type} from {@code src}.
     */
    public <T> T load(File src, Type type);
}
