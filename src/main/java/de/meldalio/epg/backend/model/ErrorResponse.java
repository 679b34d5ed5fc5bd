/*
 * Gson model of an error body; unlike the other models it has setters, so it can also be built in
 * code.
 */
package de.meldalio.epg.backend.model;

import com.google.gson.annotations.SerializedName;

/**
 * The body of an error answer: {"type": ..., "message": ...}.
 */
public class ErrorResponse {

	@SerializedName("type")
	private String type;

	@SerializedName("message")
	private String message;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		// Missing fields print as null, for example "type: null, message: x".
		return "type: " + type + ", message: " + message;
	}
}
