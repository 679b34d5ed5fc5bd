/*
 * Declares the contract for fetching an image by URL, setting a proxy, switching certificate
 * handling and counting started requests.
 */
package de.meldalio.http.client;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

public interface IImageClient
{
	ImageResponse getImage(URL action) throws MalformedURLException,
			IOException, URISyntaxException;

	void setProxy(String hostname, Integer port);

	void ignoreCertificateErrors();

	int getOperations();
}
