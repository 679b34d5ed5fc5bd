/*
 * An indexed list of VoD items keyed by the ContentId object itself, not by its full string id as
 * in RecordingAbstractList.
 */
package de.meldalio.epg.frontend.model.abstracts;

import de.meldalio.IndexedList;
import de.meldalio.Tuple;

public class VodDataAbstractList extends IndexedList<ContentId,
	VodDataAbstract, VodDataAbstract> {

	private static final long serialVersionUID = 1L;

	@Override
	protected Tuple<ContentId, VodDataAbstract> extractKeyValue(VodDataAbstract item) {
		return new Tuple<ContentId, VodDataAbstract>(item.getContentId(), item);
	}

}
