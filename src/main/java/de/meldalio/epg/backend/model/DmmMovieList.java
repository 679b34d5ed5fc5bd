/*
 * Indexes DmmMovie elements by the string form of getId(); a movie with a null id throws
 * NullPointerException.
 */
package de.meldalio.epg.backend.model;

import de.meldalio.IndexedList;
import de.meldalio.Tuple;

public class DmmMovieList extends IndexedList<String,DmmMovie, DmmMovie>  {

	private static final long serialVersionUID = 1L;

	@Override
	protected Tuple<String, DmmMovie> extractKeyValue(DmmMovie element) {
		return new Tuple<String,DmmMovie>(element.getId().toString(), element);
	}
}
