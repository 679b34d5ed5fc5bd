/*
 * Keyed list of recording state results, where each entry is indexed under its broadcast id
 * through the key-extraction hook below.
 */
package de.meldalio.epg.backend.model;

import de.meldalio.IndexedList;
import de.meldalio.Tuple;

/**
 * List of {@link RecordingStateResult} objects.
 */
public class RecordingStateResultList extends IndexedList<String, RecordingStateResult, RecordingStateResult> {

    /** Serial Version UID. */
    private static final long serialVersionUID = 1L;

    @Override
    protected Tuple<String, RecordingStateResult> extractKeyValue(RecordingStateResult item) {
        // A null item throws here.
        return new Tuple<String, RecordingStateResult>(item.getBroadcastId(), item);
    }

}
