package flipboard.util;

/**
 * Combines hash codes into one.
 */
public class HashUtil {

    public static int computeHash(int... values) {
        int hash = 17;
        for (int value : values) {
            hash = 31 * hash + value;
        }
        return hash;
    }
}
