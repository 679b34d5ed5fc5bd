/*
 * Indexes KeyValue elements by their key string; Recommendation uses this list for its
 * reasonContext.
 */
package de.meldalio.epg.backend.model;

import de.meldalio.IndexedList;
import de.meldalio.Tuple;

public class KeyValueList extends IndexedList<String,KeyValue,KeyValue>  {

	private static final long serialVersionUID = 1L;
	
	@Override
	protected Tuple<String, KeyValue> extractKeyValue(KeyValue element) {
		return new Tuple<String,KeyValue>(element.getKey(), element);
	}

}
