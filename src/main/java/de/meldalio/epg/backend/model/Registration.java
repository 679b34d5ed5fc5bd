/*
 * Gson model of the registration answer; the alternate name lets the token key be either idToken
 * or id_token.
 */
package de.meldalio.epg.backend.model;

import com.google.gson.annotations.SerializedName;

/**
 * The answer of the device registration: an id token for the jwt-bearer grant.
 */
public class Registration {

	@SerializedName(value = "idToken", alternate = "id_token")
	private String idToken;

	public String getIdToken() {
		return idToken;
	}
}
