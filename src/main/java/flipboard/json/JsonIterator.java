package flipboard.json;

import java.util.Iterator;

public interface JsonIterator<T> extends Iterator<T> {
    void close();
}
