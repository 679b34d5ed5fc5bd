/*
 * Lists HTTP request methods, with UNDEFINED at ordinal zero before the nine real methods.
 */
package de.meldalio.http;

public enum HttpRequestMethods {
	UNDEFINED, CONNECT, DELETE, GET, HEAD, OPTIONS, PATCH, POST, PUT, TRACE
}
