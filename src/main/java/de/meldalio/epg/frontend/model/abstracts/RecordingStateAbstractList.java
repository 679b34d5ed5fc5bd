/*
 * An indexed list of recording states, each paired with its broadcast id as key; a null broadcast
 * id gives a null key.
 */
package de.meldalio.epg.frontend.model.abstracts;

import de.meldalio.IndexedList;
import de.meldalio.Tuple;

public class RecordingStateAbstractList extends IndexedList<String, RecordingStateAbstract, RecordingStateAbstract> {

	private static final long serialVersionUID = 1L;

	@Override
	protected Tuple<String, RecordingStateAbstract> extractKeyValue(RecordingStateAbstract item) {
		return new Tuple<String, RecordingStateAbstract>(item.getBroadcastId(), item);
	}

}
