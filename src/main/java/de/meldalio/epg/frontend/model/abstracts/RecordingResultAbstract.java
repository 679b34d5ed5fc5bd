/*
 * Pairs a recording id with a conflict object. Only the setters fill them, so either one may be
 * null.
 */
package de.meldalio.epg.frontend.model.abstracts;

public class RecordingResultAbstract {
	private String recordingId;
	private RecordingConflictAbstract conflict;
	public String getRecordingId() {
		return recordingId;
	}
	public void setRecordingId(String recordingId) {
		this.recordingId = recordingId;
	}
	public RecordingConflictAbstract getConflict() {
		return conflict;
	}
	public void setConflict(RecordingConflictAbstract conflict) {
		this.conflict = conflict;
	}
	
}
