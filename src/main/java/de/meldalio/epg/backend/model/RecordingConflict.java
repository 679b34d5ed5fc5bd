/*
 * Gson model of a recording conflict: the broadcast it concerns, the ids of the broadcasts it
 * clashes with, and the solutions offered.
 */
package de.meldalio.epg.backend.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RecordingConflict {
	@SerializedName("id")
	private String id;
	@SerializedName("broadcastId")
	private String broadcastId;
	/**
	 * Plain string ids, not an indexed list, so checking whether a broadcast is among them is a
	 * linear search.
	 */
	@SerializedName("conflictedBroadcastIds")
	private List<String> conflictedBroadcastIds;
	/**
	 * Null when the JSON omits solutions; callers iterating it must check first.
	 */
	@SerializedName("solutions")
	private List<RecordingSolution> solutions;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBroadcastId() {
		return broadcastId;
	}

	public void setBroadcastId(String broadcastId) {
		this.broadcastId = broadcastId;
	}

	public List<String> getConflictedBroadcastIds() {
		return conflictedBroadcastIds;
	}

	public void setConflictedBroadcastIds(List<String> conflictedBroadcastIds) {
		this.conflictedBroadcastIds = conflictedBroadcastIds;
	}

	public List<RecordingSolution> getSolutions() {
		return solutions;
	}

	public void setSolutions(List<RecordingSolution> solutions) {
		this.solutions = solutions;
	}
}
