/*
 * Gson model holding only the master flag, which reads as false when the JSON omits it.
 */
package de.meldalio.epg.backend.model;

import com.google.gson.annotations.SerializedName;

/**
 * A device on which a channel is a favourite or hidden.
 */
public class Device {

	@SerializedName("master")
	private boolean master;

	public boolean isMaster() {
		return master;
	}
}
