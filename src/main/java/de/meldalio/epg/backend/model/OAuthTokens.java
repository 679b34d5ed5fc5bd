/*
 * Gson model of an OAuth token response. It holds either access and refresh tokens with an expiry,
 * or an error code with a description.
 */
package de.meldalio.epg.backend.model;

import com.google.gson.annotations.SerializedName;

public class OAuthTokens {

	@SerializedName("access_token")
	private String _accessToken;
	@SerializedName("refresh_token")
	private String _refreshToken;
	/**
	 * Stays 0 when the response has no expires_in key.
	 */
	@SerializedName("expires_in")
	private int _expiresIn;
	@SerializedName("error")
	private String _error;
	@SerializedName("error_description")
	private String _errorDescription;
	
	public String getError() {
		return this._error;
	}
	
	public String getErrorDescription() {
		return this._errorDescription;
	}
	
	public String getAccessToken() {
		return this._accessToken;
	}
	
	/**
	 * The only setter; the refresh token, expiry and error fields can only come from parsing.
	 */
	public void setAccessToken(String token) {
		this._accessToken = token;
	}
	
	public String getRefreshToken() {
		return this._refreshToken;
	}

	public int getExpiresIn() {
		return this._expiresIn;
	}
	
	@Override
	public String toString() {
		return String.format("OAuthTokens -- AccessToken: %1$s, RefreshToken: %2$s", this.getAccessToken(), this.getRefreshToken());
	}
}
