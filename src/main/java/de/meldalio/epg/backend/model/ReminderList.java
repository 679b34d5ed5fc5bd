/*
 * Keyed list of reminders, indexing each reminder by the broadcast id it belongs to.
 */
package de.meldalio.epg.backend.model;

import de.meldalio.IndexedList;
import de.meldalio.Tuple;

/**
 * List of {@link Reminder} objects.
 */
public class ReminderList extends IndexedList<String, Reminder, Reminder> {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;

    @Override
    protected Tuple<String, Reminder> extractKeyValue(Reminder item) {
        // The reminder is both the value and the source of its own key.
        return new Tuple<String, Reminder>(item.getBroadcastId(), item);
    }
}
