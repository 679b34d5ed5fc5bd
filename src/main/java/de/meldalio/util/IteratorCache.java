/*
 * Replays one Iterable many times while reading its source iterator only once: all iterators from
 * get share one growing list, each keeps its own position, and a new source item is fetched only
 * when an iterator reaches the end of the list.
 */
package de.meldalio.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IteratorCache<T> {

	private class IteratorState {

		public int currentPos;

	}

	private Iterable<T> iterableSource;

	private Iterator<T> iteratorSource;

	private List<T> lstCache = new ArrayList<T>();

	public IteratorCache(Iterable<T> iterableSource) {
		this.iterableSource = iterableSource;
	}

	public Iterable<T> get() {
		// The source iterator is created on the first get call, then shared by every later
		// iterable and iterator.
		if (iteratorSource == null)
			iteratorSource = iterableSource.iterator();
		return new Iterable<T>() {

			@Override
			public Iterator<T> iterator() {
				final IteratorState state = new IteratorState();
				return new Iterator<T>() {

					@Override
					public boolean hasNext() {
						return lstCache.size() > state.currentPos || iteratorSource.hasNext();
					}

					@Override
					public T next() {
						// At the end of the cache, one item is pulled from the source, so an
						// exhausted source throws from next here.
						if (lstCache.size() == state.currentPos)
							lstCache.add(iteratorSource.next());
						if (state.currentPos < lstCache.size()) {
							return lstCache.get(state.currentPos++);
						}
						throw new UnsupportedOperationException();
					}

					@Override
					public void remove() {
						throw new UnsupportedOperationException();
					}

				};
			}
		};

	}

}
