package flipboard.json;

import com.fasterxml.jackson.databind.MappingIterator;

import java.io.IOException;

public class JsonIterator$JsonIteratorImpl<T> implements JsonIterator<T> {
	private final MappingIterator<T> delegate;

	JsonIterator$JsonIteratorImpl(MappingIterator<T> delegate) {
		this.delegate = delegate;
	}

	@Override
	public boolean hasNext() {
		boolean result;

		try {
			result = delegate.hasNext();
		} catch (RuntimeException e) {
			e.printStackTrace();
			result = false;
		}

		return result;
	}

	@Override
	public T next() {
		T result;
		try {
			result = delegate.next();
		} catch (RuntimeException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	@Override
	public void remove() {
		delegate.remove();
	}

	@Override
	public final void close() {
		try {
			this.delegate.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
