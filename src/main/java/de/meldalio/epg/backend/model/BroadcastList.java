/*
 * Indexes broadcasts by the string form of their id; an element whose getId() is null throws
 * NullPointerException when keyed.
 */
package de.meldalio.epg.backend.model;

import de.meldalio.IndexedList;
import de.meldalio.Tuple;

public class BroadcastList extends IndexedList<String,Broadcast,Broadcast>  {

	private static final long serialVersionUID = 1L;
	
	@Override
	protected Tuple<String, Broadcast> extractKeyValue(Broadcast element) {
		return new Tuple<String,Broadcast>(element.getId().toString(), element);
	}

}
