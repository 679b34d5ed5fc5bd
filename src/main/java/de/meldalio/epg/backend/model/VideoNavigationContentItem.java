/*
 * Adds only the type key to SearchResultVod, so navigation items are read with the same fields as
 * search hits.
 */
package de.meldalio.epg.backend.model;

import com.google.gson.annotations.SerializedName;

/**
 * An item of a video navigation node: the fields of a video search result plus its content type,
 * the qualifier of its content id.
 */
public class VideoNavigationContentItem extends SearchResultVod {

	@SerializedName("type")
	private String type;

	public String getType() {
		return type;
	}
}
