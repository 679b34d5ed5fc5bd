/*
 * Checked exception for failures at the OAuth token endpoint, carrying a message and, optionally,
 * an error code that callers can compare with the constants below.
 */
package de.meldalio.epg.backend;

/**
 * Wraps OAuth login exceptions.
 *
 */
public class OAuthException extends Exception 
{
	/**
	 * Error codes; getUserToken reports an invalid_grant reply to a refresh-token request as
	 * OAuthErrorInvalidRefreshToken.
	 */
	public static final String OAuthErrorInvalidGrant = "invalid_grant";
	public static final String OAuthErrorInvalidRefreshToken = "invalid_refresh_token";
	public static final String OAuthErrorInvalidUsernamePassword = "invalid username or password";
	public static final String OAuthErrorInvalidPin = "invalid pin";

	/**
	 * OAuth error.
	 */
	private String mError;
	
	public OAuthException(String message)
	{
		super(message);
	}
	
	public OAuthException(String message, String error)
	{
		super(message);
		mError = error;
	}
	
	/**
	 * Null when the message-only constructor was used.
	 */
	public String getError()
	{
		return mError;
	}
}
