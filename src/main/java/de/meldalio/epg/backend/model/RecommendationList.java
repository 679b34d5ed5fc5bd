/*
 * Indexes recommendations by the string form of their ContentId; a recommendation with a null
 * contentId throws NullPointerException.
 */
package de.meldalio.epg.backend.model;

import de.meldalio.IndexedList;
import de.meldalio.Tuple;

public class RecommendationList extends IndexedList<String,Recommendation,Recommendation>  {

	private static final long serialVersionUID = 1L;
	
	@Override
	protected Tuple<String, Recommendation> extractKeyValue(Recommendation element) {
		return new Tuple<String,Recommendation>(element.getContentId().toString(), element);
	}
}
