package de.meldalio.epg.backend;

import de.meldalio.epg.backend.model.ErrorResponse;

/**
* Base class of interface exceptions.
*
*/
public class CodiException extends Exception {

	private static final long serialVersionUID = 1L;

	private static final String TAG = CodiException.class.getName();

	/**
	 * Response object holding error information.
	 */
	private ErrorResponse response;
	
	/**
	 * HTTP status code
	 */
	private int statusCode;
	
	public CodiException(ErrorResponse response, int statusCode) 
    {
		this.response = response;
		this.statusCode = statusCode;
	}
	
	/**
     * Response object holding error information.
     */
	public ErrorResponse getResponse() {
		return this.response;
	}

	/**
	 * HTTP status code.
	 *
	 * @return the statusCode
	 */
	public int getStatusCode() {
		return this.statusCode;
	}
	
	@Override
	public String toString() 
	{
		return String.format("%1$s: StatusCode:%2$s, Response:%3$s", TAG, this.statusCode, this.response);
	}
}
