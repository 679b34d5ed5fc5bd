/*
 * Keyed list of set-top boxes, indexing each box by its own id.
 */
package de.meldalio.epg.backend.model;

import de.meldalio.IndexedList;
import de.meldalio.Tuple;

/**
 * List of {@link SetTopBox} objects.
 */
public class SetTopBoxList extends IndexedList<String, SetTopBox, SetTopBox> {

    @Override
    protected Tuple<String, SetTopBox> extractKeyValue(SetTopBox item) {
        // A null box throws here.
        return new Tuple<String, SetTopBox>(item.getId(), item);
    }

}
