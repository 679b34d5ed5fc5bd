/*
 * Builds form-encoded OAuth token requests, posts them to the context's token service URL on
 * background tasks, and turns the JSON reply into OAuthTokens or an OAuthException. checkUserPin
 * exchanges an access token and a PIN, while getUserToken picks a refresh-token, JWT-assertion or
 * password grant from what the authentication object holds. getDeviceJwtToken reads the id token
 * from the device registration. The authentication object is shared mutable state: getUserToken
 * writes the returned refresh token into it and saves it, so later calls send the newer token.
 */
package de.meldalio.epg.backend;

import com.google.gson.reflect.TypeToken;

import de.meldalio.StringUtils;
import de.meldalio.epg.backend.model.OAuthTokens;
import de.meldalio.epg.backend.model.Registration;
import de.meldalio.epg.common.JsonSerialization;
import de.meldalio.http.client.RestClient;
import de.meldalio.http.client.RestResponse;
import de.meldalio.util.concurrent.CallableTask;
import de.meldalio.util.concurrent.Task;
import de.meldalio.util.concurrent.TaskFactory;

import java.net.URL;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * Gateway for SAM service requests.
 *
 */
public class SamServiceClient 
{
	/**
	 * Prefix for the names given to the background tasks.
	 */
	private static final String TAG = SamServiceClient.class.getName();
	/**
	 * grant_type values sent in the request form.
	 */
	private static final String GrantTypeJwt = "urn:ietf:params:oauth:grant-type:jwt-bearer";
	private static final String GrantTypePassword = "password";
	private static final String GrantTypePin = "urn:com:telekom:idm:1.0:grant-type:pin";
	private static final String GrantTypeRefreshToken = "refresh_token";
	private static final String GrantTypeAuthorizationCode = "authorization_code";
	private static final String GrantTypeAvsPin = "urn:com:telekom:idm:1.0:grant-type:avs-pin";
	
	/**
	 * Checks user pin on SAM OAuth token endpoint.
	 * @param context
	 * Service context object.
	 * @param auth
	 * Service authentication object.
	 * @param token
	 * OAuth access token authorized by user pin.
	 * @param pin
	 * User provided pin number.
	 * @return
	 * Task with OAuth tokens object.
	 */
	public static Task<OAuthTokens> checkUserPin(final ServiceClientContext context, final ServiceClientContextAuthentication auth, 
			final String token, final String pin) 
	{
		// Checked on the calling thread, so a null or empty token throws at once and no task is
		// started.
		if(StringUtils.IsNullOrEmpty(token))
		{
			throw new InvalidParameterException("Token");
		}
		
		return TaskFactory.startNew(new Callable<OAuthTokens>()
				{
					@Override
					public OAuthTokens call() throws Exception 
					{
						URL action = new URL(context.getTokenServiceUrl());
						List<NameValuePair> bodyData = new ArrayList<NameValuePair>();
						
						// Form fields: client id, scope, the PIN grant type, the PIN and the
						// access token it authorizes.
						bodyData.add(new BasicNameValuePair("client_id", auth.getClientId()));
						bodyData.add(new BasicNameValuePair("scope", auth.getScope()));
						bodyData.add(new BasicNameValuePair("grant_type", SamServiceClient.GrantTypePin));
						bodyData.add(new BasicNameValuePair("pin", pin));	
						bodyData.add(new BasicNameValuePair("access_token", token));					
					
						UrlEncodedFormEntity entity = new UrlEncodedFormEntity(bodyData);							
						// The status code is not inspected; the reply body is parsed as JSON in
						// every case.
						RestResponse response = RestClient.instance.post(action, null, null, entity);
						
						OAuthTokens oauthToken = JsonSerialization.fromJson(response.getResponseData(), new TypeToken<OAuthTokens>(){});
						// An error field in the reply wins: its description becomes the message
						// and the code is kept for callers.
						if(!StringUtils.IsNullOrEmpty(oauthToken.getError()))
						{	
							throw new OAuthException(oauthToken.getErrorDescription(), oauthToken.getError());
						}
	
						// A reply with neither an error nor an access token still counts as a
						// failure.
						if(StringUtils.IsNullOrEmpty(oauthToken.getAccessToken()))
						{
							throw new OAuthException("Access token is empty.");
						}
					
						return oauthToken;
					}
				}, SamServiceClient.TAG + " checkUserPin");		
	}
	
	/**
	 * Gets OAuth tokens using provided credentials.
	 * @param context
	 * Service context object.
	 * @param auth
	 * Service authentication object. 
	 * @return
	 * Task with OAuth tokens object.
	 */
	public static Task<OAuthTokens> getUserToken(final ServiceClientContext context, final ServiceClientContextAuthentication auth) 
	{
		
		// With no username, refresh token or JWT, no request is sent and an already completed task
		// holding an empty OAuthTokens is returned.
		if (StringUtils.IsNullOrEmpty(auth.getUsername()) && 
			StringUtils.IsNullOrEmpty(auth.getRefreshToken()) && 
			StringUtils.IsNullOrEmpty(auth.getJwtToken())) 
		{
			return Task.fromResult(new OAuthTokens());
		}
		
		return TaskFactory.startNew(new Callable<OAuthTokens>() 
		{
			@Override
			public OAuthTokens call() throws Exception {
				URL action = new URL(context.getTokenServiceUrl());
				List<NameValuePair> bodyData = new ArrayList<NameValuePair>();
				// Records the grant type so an invalid_grant reply can be traced to the refresh
				// token.
				boolean blnUseRefreshToken = false;
				
				bodyData.add(new BasicNameValuePair("client_id", auth.getClientId()));
				// offline_access is appended to the configured scope, e.g. "epg" becomes "epg
				// offline_access", so that a refresh token is requested.
				bodyData.add(new BasicNameValuePair("scope", auth.getScope() + " offline_access"));		
				
				// Grant priority: a refresh token beats a JWT, which beats username and password;
				// with both a refresh token and a JWT set, only the refresh token is sent.
				if (!StringUtils.IsNullOrEmpty(auth.getRefreshToken())) {
					bodyData.add(new BasicNameValuePair("grant_type", SamServiceClient.GrantTypeRefreshToken));
					bodyData.add(new BasicNameValuePair("refresh_token", auth.getRefreshToken()));
					blnUseRefreshToken = true;
				} else if (!StringUtils.IsNullOrEmpty(auth.getJwtToken())) {
					bodyData.add(new BasicNameValuePair("grant_type", SamServiceClient.GrantTypeJwt));
					bodyData.add(new BasicNameValuePair("assertion", auth.getJwtToken()));
				} else {
					// Reached only with a non-empty username, given the early return above; the
					// password may still be empty.
					bodyData.add(new BasicNameValuePair("grant_type", SamServiceClient.GrantTypePassword));
					bodyData.add(new BasicNameValuePair("username", auth.getUsername()));
					bodyData.add(new BasicNameValuePair("password", auth.getPassword()));
				}
				
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(bodyData);							
				RestResponse response = RestClient.instance.post(action, null, null, entity);
				
				OAuthTokens oauthToken = JsonSerialization.fromJson(response.getResponseData(), new TypeToken<OAuthTokens>(){});
				if(!StringUtils.IsNullOrEmpty(oauthToken.getError())) {	
					// Compared case-insensitively; a rejected refresh token is cleared so the next
					// call falls back to the JWT or password grant.
					if(oauthToken.getError().equalsIgnoreCase(OAuthException.OAuthErrorInvalidGrant)&& blnUseRefreshToken) {
						// The cleared value is not saved here; saveData runs only on success.
						auth.setRefreshToken(null);
						throw new OAuthException(oauthToken.getErrorDescription(), OAuthException.OAuthErrorInvalidRefreshToken);
					} else {
						throw new OAuthException(oauthToken.getErrorDescription(), oauthToken.getError());
					}
				}

				if(StringUtils.IsNullOrEmpty(oauthToken.getAccessToken())) {
					throw new OAuthException("Access token is empty.");
				}
				
				// Replaces the stored refresh token with whatever the reply holds, even an empty
				// value, and persists it.
				auth.setRefreshToken(oauthToken.getRefreshToken());
				auth.saveData();
				return oauthToken;
			}
		}, SamServiceClient.TAG + " getUserToken");
	}
	
	/**
	 * Gets device JSON web token from the device registration.
	 * @param context
	 * Service context object.
	 * @param auth
	 * Service authentication object.
	 * @return
	 * Task with jwt token.
	 */
	public static Task<String> getDeviceJwtToken(final ServiceClientContext context, final ServiceClientContextAuthentication auth) 
	{
		// Fetches the registration through ServiceClient and yields its id token as the device
		// JWT.
		return ServiceClient.getRegistration(context).continueWith(new CallableTask<String, Registration>()
				{
					@Override
					public String call(Task<Registration> task) throws Exception 
					{						
						return task.get().getIdToken();
					}		
				});
	}	
}
