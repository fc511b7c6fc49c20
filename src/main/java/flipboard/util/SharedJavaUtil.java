package flipboard.util;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * Plain Java helpers for streams and files.
 */
public class SharedJavaUtil {

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Deletes a file, or a directory with all that it holds. */
    public static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
