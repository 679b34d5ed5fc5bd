package de.meldalio.epg.backend;

import de.meldalio.epg.backend.model.ErrorResponse;

/**
 * Thrown when a request failed due to an authentication error.
 *
 */
public class AuthenticationException extends CodiException {
	private String authToken;

	public AuthenticationException(ErrorResponse response, int statusCode, String authToken) 
    {
		super(response, statusCode);
		this.authToken = authToken;
	}
	
	/**
	 * Returns the authentication token used for the failed request.
	 * @return
	 * Authentication token.
	 */
	public String getAuthToken() {
		return this.authToken;
	}
}
