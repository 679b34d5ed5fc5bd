/*
 * Integer constants for the three status codes that callers compare responses against.
 */
package de.meldalio.http;

/**
 * HTTP status codes, named as the callers compare them.
 */
public class HttpStatusCodes {
	public static final int OK = 200, IMUsed = 226, Forbidden = 403;
}
