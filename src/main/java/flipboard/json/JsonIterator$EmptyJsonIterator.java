package flipboard.json;

import com.fasterxml.jackson.databind.util.EmptyIterator;

public class JsonIterator$EmptyJsonIterator<T> extends EmptyIterator<T> implements JsonIterator<T> {
	@Override
	public final void close() {}
}
