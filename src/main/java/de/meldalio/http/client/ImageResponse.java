/*
 * Mutable holder for an image request's status code and raw bytes, filled by setters.
 */
package de.meldalio.http.client;

/**
 * Status code and bytes of an image; the bytes stay null unless the status is 200.
 */
public class ImageResponse
{
	private int statusCode;
	/**
	 * Stored as given, without a copy; it stays null until it is set.
	 */
	private byte[] responseData;

	public int getStatusCode()
	{
		return statusCode;
	}

	public void setStatusCode(int statusCode)
	{
		this.statusCode = statusCode;
	}

	public byte[] getResponseData()
	{
		return responseData;
	}

	public void setResponseData(byte[] responseData)
	{
		this.responseData = responseData;
	}
}
