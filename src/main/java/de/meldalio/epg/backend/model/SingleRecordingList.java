/*
 * Keyed list of single recordings, indexed by broadcast id rather than by event id.
 */
package de.meldalio.epg.backend.model;

import de.meldalio.IndexedList;
import de.meldalio.Tuple;

/**
 * List of {@link SingleRecording} objects.
 */
public class SingleRecordingList extends IndexedList<String, SingleRecording, SingleRecording> {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;

    @Override
    protected Tuple<String, SingleRecording> extractKeyValue(SingleRecording item) {
        // getBroadcastId is inherited, since SingleRecording declares no such getter; a null
        // recording throws here.
        return new Tuple<String, SingleRecording>(item.getBroadcastId(), item);
    }
}
