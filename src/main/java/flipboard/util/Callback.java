package flipboard.util;

/**
 * A piece of work handed a result (or an item) to act on.
 */
public interface Callback<T> {
    void call(T t);
}
