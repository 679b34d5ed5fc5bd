/*
 * Indexes Rating elements by getType(), so a rating is looked up by its type string rather than by
 * position.
 */
package de.meldalio.epg.backend.model;

import de.meldalio.IndexedList;
import de.meldalio.Tuple;

public class RatingList  extends IndexedList<String,Rating,Rating>  {

	private static final long serialVersionUID = 1L;
	
	@Override
	protected Tuple<String, Rating> extractKeyValue(Rating element) {
		return new Tuple<String,Rating>(element.getType(), element);
	}

}
