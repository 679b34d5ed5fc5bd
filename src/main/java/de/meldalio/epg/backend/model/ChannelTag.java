/*
 * Gson model of a channel tag that carries only a name, read-only after parsing.
 */
package de.meldalio.epg.backend.model;

import com.google.gson.annotations.SerializedName;

public class ChannelTag {

	@SerializedName("name")
	private String Name;

	public String getName() {
		return this.Name;
	}
}
