package de.meldalio.epg.backend;

import de.meldalio.util.concurrent.Task;

/**
* Abstract service account provider.
*
*/
public interface IServiceAccountProvider {
	/**
	 * Gets user token.
	 * @param context
	 * Service context object.
	 * @param authContext
	 * Service authentication context object.
	 * @param lastAuthException
	 * Last authentication exception object.
	 * @return
	 * Task with token.
	 */
	public Task<String> getToken(ServiceClientContext context, ServiceClientContextAuthentication authContext,
			AuthenticationException lastAuthException);
}
