/*
 * Holds one shared, publicly assignable IImageClient, which stays null until some code assigns it.
 */
package de.meldalio.http.client;

public class ImageClient
{
	public static IImageClient instance = null;
}
