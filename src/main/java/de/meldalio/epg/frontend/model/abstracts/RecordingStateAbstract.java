/*
 * Records the recording state of one broadcast, together with its recording and series recording
 * ids. The state is set either directly or from a numeric string used as an enum position.
 */
package de.meldalio.epg.frontend.model.abstracts;

public class RecordingStateAbstract {
	
	private String broadcastId;
	private RecordingState recordingState;

	private String recordingId;
	private String seriesRecordingId;
	
	public String getBroadcastId() {
		return broadcastId;
	}
	
	public RecordingState getRecordingState() {
		return recordingState;
	}
	
	public void setBroadcastId(String broadcastId) {
		this.broadcastId = broadcastId;
	}
	
	public void setRecordingState(RecordingState recordingState) {
		this.recordingState = recordingState;
	}
	
	/**
	 * Parses the text as a decimal int and uses it as the RecordingState ordinal, so "3" gives
	 * completed. Text that is not a number throws NumberFormatException, and numbers outside 0 to
	 * 5 throw ArrayIndexOutOfBoundsException.
	 */
	public void setRecordingState(String recordingState) {
		this.recordingState = RecordingState.values()[Integer.parseInt(recordingState)];
	}
	
	public String getRecordingId() {
		return recordingId;
	}
	
	public void setRecordingId(String recordingId) {
		this.recordingId = recordingId;
	}
	
	public String getSeriesRecordingId() {
		return seriesRecordingId;
	}
	
	public void setSeriesRecordingId(String seriesRecordingId) {
		this.seriesRecordingId = seriesRecordingId;
	}
	
	@Override
	public String toString() {
		return String.format("BroadcastId: %1$s, RecordingId: %2$s", this.getBroadcastId(),
				this.getRecordingId());
	}

	/**
	 * The string setter maps numbers by position, so reordering or inserting constants changes
	 * what each number means.
	 */
	public enum RecordingState {
		undefined, scheduledSingle, scheduledSeries, completed, conflictedSingle, conflictedSeries
	}
}
