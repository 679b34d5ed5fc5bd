/*
 * The result of a series recording: one series recording id plus a list of RecordingResultAbstract
 * entries, each with its own recording id and conflict.
 */
package de.meldalio.epg.frontend.model.abstracts;

import java.util.List;

public class SeriesRecordingResultAbstract {
	private String recordingId;
	private List<RecordingResultAbstract> recordingResults;
	public String getRecordingId() {
		return recordingId;
	}
	public void setRecordingId(String recordingId) {
		this.recordingId = recordingId;
	}
	public List<RecordingResultAbstract> getRecordingResults() {
		return recordingResults;
	}
	public void setRecordingResults(List<RecordingResultAbstract> recordingResults) {
		this.recordingResults = recordingResults;
	}
	
}
