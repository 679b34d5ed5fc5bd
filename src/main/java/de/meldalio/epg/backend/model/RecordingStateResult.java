/*
 * Gson model of the recording state of one broadcast: the broadcast id, a single recording id, a
 * series recording id and a state string.
 */
package de.meldalio.epg.backend.model;

import com.google.gson.annotations.SerializedName;

public class RecordingStateResult {
	@SerializedName("broadcastId")
	private String broadcastId;
	@SerializedName("recordingId")
	private String recordingId;
	/**
	 * Null when the JSON omits seriesRecordingId.
	 */
	@SerializedName("seriesRecordingId")
	private String seriesRecordingId;
	/**
	 * Kept as a raw string; this class defines no constants or enum for its values.
	 */
	@SerializedName("recordingState")
	private String recordingState;

	public String getBroadcastId() {
		return broadcastId;
	}

	public void setBroadcastId(String broadcastId) {
		this.broadcastId = broadcastId;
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

	public String getRecordingState() {
		return recordingState;
	}

	public void setRecordingState(String state) {
		this.recordingState = state;
	}
}
