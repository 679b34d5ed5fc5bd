/*
 * Gson model of which only the key is read.
 */
package de.meldalio.epg.backend.model;

import com.google.gson.annotations.SerializedName;

public class KeyValue {

	@SerializedName("key")
	private String key;

	public String getKey() {
		return key;
	}
}
