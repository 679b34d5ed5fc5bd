package de.meldalio.epg.backend.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Representation of a series recording result.
 */
public class SeriesRecordingResult {

    @SerializedName("recordingId")
    private String recordingId;
    /**
     * Null, not empty, when the JSON omits recordingResults, so check for null before iterating.
     */
    @SerializedName("recordingResults")
    private List<RecordingResult> recordingResults;

    /**
     *
     * @return The recordingId
     */
    public String getRecordingId() {
        return recordingId;
    }

    /**
     *
     * @param recordingId
     *        The recordingId
     */
    public void setRecordingId(String recordingId) {
        this.recordingId = recordingId;
    }

    /**
     *
     * @return The recordingResults
     */
    public List<RecordingResult> getRecordingResults() {
        return recordingResults;
    }

    /**
     *
     * @param recordingResults
     *     The recordingResults
     */
    public void setRecordingResults(List<RecordingResult> recordingResults) {
        this.recordingResults = recordingResults;
    }

}
