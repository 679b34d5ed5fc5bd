/*
 * Indexes ChannelInfo entries by their id string, the same kind of key ChannelList takes from
 * Channel.getId().
 */
package de.meldalio.epg.backend.model;

import de.meldalio.IndexedList;
import de.meldalio.Tuple;

public class ChannelInfoList extends IndexedList<String,ChannelInfo,ChannelInfo> {

	private static final long serialVersionUID = 1L;

	@Override
	protected Tuple<String, ChannelInfo> extractKeyValue(ChannelInfo element) {
		return new Tuple<String,ChannelInfo>(element.getId(), element);
	}

}
