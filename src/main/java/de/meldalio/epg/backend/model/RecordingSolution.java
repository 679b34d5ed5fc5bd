/*
 * Gson model of one conflict solution, holding its id and the recorded broadcast ids, which are
 * null when the JSON omits them.
 */
package de.meldalio.epg.backend.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One way to resolve a recording conflict: the broadcasts (short ids) that are recorded.
 */
public class RecordingSolution {

	@SerializedName("id")
	private String id;

	@SerializedName("broadcastIds")
	private List<String> broadcastIds;

	public String getId() {
		return id;
	}

	public List<String> getBroadcastIds() {
		return broadcastIds;
	}
}
