package de.meldalio.epg.backend.model;

import de.meldalio.IndexedList;
import de.meldalio.Tuple;

/**
 * A list of {@link Timeline} objects.
 */
public class TimelineList extends IndexedList<String, Timeline, Timeline> {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;

    @Override
    protected Tuple<String, Timeline> extractKeyValue(Timeline timeline) {
        // Keyed by channel id, so each channel maps to one timeline key.
        return new Tuple<String, Timeline>(timeline.getChannelId(), timeline);
    }

}
