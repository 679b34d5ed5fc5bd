/*
 * Indexes ContentRating elements by rateable id, the value read from the JSON key ratableId, which
 * ContentItem also maps.
 */
package de.meldalio.epg.backend.model;

import de.meldalio.IndexedList;
import de.meldalio.Tuple;

public class ContentRatingList  extends IndexedList<String,ContentRating,ContentRating>  {

	private static final long serialVersionUID = 1L;
	
	@Override
	protected Tuple<String, ContentRating> extractKeyValue(ContentRating element) {
		return new Tuple<String,ContentRating>(element.getRateableId(), element);
	}

}
