/*
 * Indexes ChannelGroup elements by their getId() string, used directly as the IndexedList key
 * without conversion.
 */
package de.meldalio.epg.backend.model;

import de.meldalio.IndexedList;
import de.meldalio.Tuple;

public class ChannelGroupList extends IndexedList<String,ChannelGroup,ChannelGroup> {

	private static final long serialVersionUID = 1L;
	
	@Override
	protected Tuple<String, ChannelGroup> extractKeyValue(ChannelGroup element) {
		return new Tuple<String, ChannelGroup>(element.getId(), element);
	}

}
