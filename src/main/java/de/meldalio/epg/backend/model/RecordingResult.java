/*
 * Gson model of the outcome of a recording request: a recording id, and a RecordingConflict when
 * the JSON carries recordingConflict. Either field stays null when its key is absent.
 */
package de.meldalio.epg.backend.model;

import com.google.gson.annotations.SerializedName;

public class RecordingResult {
	@SerializedName("recordingId")
	private String recordingId;
	@SerializedName("recordingConflict")
	private RecordingConflict conflict;

	public String getRecordingId() {
		return recordingId;
	}

	public void setRecordingId(String recordingId) {
		this.recordingId = recordingId;
	}

	public RecordingConflict getConflict() {
		return conflict;
	}

	public void setConflict(RecordingConflict conflict) {
		this.conflict = conflict;
	}
}
