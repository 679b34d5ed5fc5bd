/*
 * Indexes ContentItem elements by ContentId.toString(); an item with a null id throws
 * NullPointerException when keyed.
 */
package de.meldalio.epg.backend.model;

import de.meldalio.IndexedList;
import de.meldalio.Tuple;

public class ContentItemList  extends IndexedList<String,ContentItem,ContentItem>  {

	private static final long serialVersionUID = 1L;
	
	@Override
	protected Tuple<String, ContentItem> extractKeyValue(ContentItem element) {
		return new Tuple<String,ContentItem>(element.getId().toString(), element);
	}

}
