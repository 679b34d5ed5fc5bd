/*
 * Keyed list of timeline items, indexed by item id; Timeline holds one of these lists per channel.
 */
package de.meldalio.epg.backend.model;

import de.meldalio.IndexedList;
import de.meldalio.Tuple;

/**
 * A list of {@link TimelineItem} objects.
 */
public class TimelineItemList extends IndexedList<String, TimelineItem, TimelineItem> {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;

    @Override
    protected Tuple<String, TimelineItem> extractKeyValue(TimelineItem timelineItem) {
        // Keyed by item id, not by channel id as TimelineList is.
        return new Tuple<String, TimelineItem>(timelineItem.getId(), timelineItem);
    }

}
