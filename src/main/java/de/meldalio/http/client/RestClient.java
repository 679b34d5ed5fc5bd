/*
 * Holds one shared, publicly assignable IRestClient, which stays null until some code assigns it.
 */
package de.meldalio.http.client;

public class RestClient
{
	public static IRestClient instance = null;
}
