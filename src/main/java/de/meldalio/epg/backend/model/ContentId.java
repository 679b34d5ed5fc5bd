/*
 * Gson model wrapping one fully qualified content id string.
 */
package de.meldalio.epg.backend.model;

import com.google.gson.annotations.SerializedName;

/**
 * A content id as the backend sends it: {"fqContentId": "qualifier:id"}. toString gives the
 * full id, which the lists key on and which goes back to the server.
 */
public class ContentId {

	/**
	 * The qualifiers of broadcasts and of video store movies.
	 */
	public static String ContentTypeBroadcast = "epg";
	public static String ContentTypeDmmMovie = "dmm";

	@SerializedName("fqContentId")
	private String fqContentId;

	@Override
	public String toString() {
		// Null when the JSON has no fqContentId; ConverterParameterEpgData passes this string
		// unchanged to the frontend ContentId.
		return fqContentId;
	}
}
