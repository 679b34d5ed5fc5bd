/*
 * Gson model of a box's id and master flag; master is false when the JSON omits it.
 */
package de.meldalio.epg.backend.model;

import com.google.gson.annotations.SerializedName;

/**
 * A receiver of the user; recordings need a master box.
 */
public class SetTopBox {

	@SerializedName("id")
	private String id;

	@SerializedName("master")
	private boolean master;

	public String getId() {
		return id;
	}

	public boolean isMaster() {
		return master;
	}
}
