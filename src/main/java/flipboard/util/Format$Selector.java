/*
 * Maps each item to the string Format.joinWith writes for it.
 */
package flipboard.util;

/**
 * Specifies how to return a string value for a given object.
 * 
 * @param <T>
 *            Object type to select a string for
 */
public interface Format$Selector<T> {
	String select(T item);
}
