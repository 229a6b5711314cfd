/*
 * Adapts an Iterable to the legacy Enumeration interface by taking a single iterator from it at
 * construction.
 */
package oracle.xquery.mapper.core.common.util;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class EnumerableIterator<T> {
	private final Iterator<T> iter;

	public EnumerableIterator(Iterable<T> en) {
		iter = en.iterator();
	}


	/**
	 * Every Enumeration returned by the same instance shares that one iterator, so a second call
	 * continues from where the first left off.
	 */
	public Enumeration<T> elements() {
		return new Enumeration<T>() {
			@Override
			public boolean hasMoreElements() {
				return iter.hasNext();
			}

			@Override
			public T nextElement() {
				// Throws NoSuchElementException explicitly once the iterator is exhausted, as the
				// Enumeration contract requires.
				if (!iter.hasNext()) {
                    throw new NoSuchElementException();
                }
				return iter.next();
			}
		};
	}

	public static <T> Enumeration<T> adapt(Iterable<T> en) {
		return new EnumerableIterator<T>(en).elements();
	}
}
