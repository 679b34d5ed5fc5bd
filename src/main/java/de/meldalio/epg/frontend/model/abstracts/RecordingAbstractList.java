/*
 * An indexed list of recordings, each keyed by the full string form of its content id.
 */
package de.meldalio.epg.frontend.model.abstracts;

import de.meldalio.IndexedList;
import de.meldalio.Tuple;

public class RecordingAbstractList extends IndexedList<String, RecordingAbstract, RecordingAbstract> {

	private static final long serialVersionUID = 1L;

	/**
	 * An item with no content id throws NullPointerException here, because getFullId is called on
	 * it.
	 */
	@Override
	protected Tuple<String, RecordingAbstract> extractKeyValue(RecordingAbstract item) {
		return new Tuple<String, RecordingAbstract>(item.getContentId().getFullId(), item);
	}

}
