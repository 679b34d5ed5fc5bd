/*
 * Indexes Channel elements by getId(), the value Gson reads from the JSON key id.
 */
package de.meldalio.epg.backend.model;

import de.meldalio.IndexedList;
import de.meldalio.Tuple;

public class ChannelList extends IndexedList<String,Channel,Channel> {
	
	private static final long serialVersionUID = 1L;
	
	@Override
	protected Tuple<String,Channel> extractKeyValue(Channel element) 
	{
		return new Tuple<String,Channel>(element.getId(), element);
	}
	
}
