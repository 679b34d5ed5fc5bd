/*
 * Supplies a user access token by starting SamServiceClient.getUserToken and, once that task
 * completes, taking the access token from the returned OAuthTokens.
 */
package de.meldalio.epg.backend;

import de.meldalio.epg.backend.model.OAuthTokens;
import de.meldalio.util.concurrent.CallableTask;
import de.meldalio.util.concurrent.Task;

/**
* Service account provider class.
*
*/
public class SamServiceAccountProvider implements IServiceAccountProvider {

	@Override
	public Task<String> getToken(ServiceClientContext context, ServiceClientContextAuthentication authContext,
			final AuthenticationException ex) {
		// The last authentication exception is not consulted, so each call starts a new token
		// request.
		return SamServiceClient.getUserToken(context, authContext).continueWith(new CallableTask<String, OAuthTokens>()
		{

			@Override
			public String call(Task<OAuthTokens> task)
					throws Exception 
			{
				// If no credentials are set, getUserToken yields an empty OAuthTokens, and its
				// access token is returned as is.
				return task.get().getAccessToken();
			}
			
		});
	}

}
