/*
 * Indexes discovery nodes by discoverId rather than by name, both at the top level and in each
 * node's children.
 */
package de.meldalio.epg.backend.model;

import de.meldalio.IndexedList;
import de.meldalio.Tuple;

public class DiscoveryNodeList extends IndexedList<String,DiscoveryNode, DiscoveryNode> {
	
	private static final long serialVersionUID = 1L;
	
	@Override
	protected Tuple<String, DiscoveryNode> extractKeyValue(DiscoveryNode element) {
		return new Tuple<String,DiscoveryNode>(element.getDiscoverId(), element);
	}
}
