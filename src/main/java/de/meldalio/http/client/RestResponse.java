/*
 * Immutable pair of a response body and its status code, both fixed in the constructor.
 */
package de.meldalio.http.client;

/**
 * Status code and body of a response; an error status keeps its body too.
 */
public class RestResponse
{
	private final String responseData;
	private final int statusCode;

	public RestResponse(String responseData, int statusCode)
	{
		this.responseData = responseData;
		this.statusCode = statusCode;
	}

	public String getResponseData()
	{
		return responseData;
	}

	public int getStatusCode()
	{
		return statusCode;
	}

	@Override
	public String toString()
	{
		// Includes the whole body, so the text can be long.
		return "RestResponse [statusCode=" + statusCode + ", responseData=" + responseData + "]";
	}
}
