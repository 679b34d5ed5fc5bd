/*
 * Extends ErrorResponse with a typed payload and holds string constants for error types and
 * messages that callers can compare against parsed values.
 */
package de.meldalio.epg.backend.model;

import com.google.gson.annotations.SerializedName;

public class ErrorResponsePayload<T> extends ErrorResponse {

	/**
	 * Gson fills this with type T only when the caller passes a parameterized type, such as one
	 * from a TypeToken; with a raw class it gets generic maps and lists instead.
	 */
	@SerializedName("payload")
	private T payload;
	
	public T getPayload() {
		return this.payload;
	}

	public static String TypeError = "error";
	public static String TypeRecordingConflictError = "recordingConflictError";
	public static String TypeMissingFeatureError = "missingFeatureError";
	public static String TypePinAuthRequired = "pinAuthRequired";
	public static String TypePowersaveActive = "powersaveActive";
	public static String TypeInvalidToken = "invalidToken";
	public static String TypeForbiddenUsertypeError = "forbiddenUsertypeError";
	public static String TypeParameterError = "parameterError";
	public static String TypeNetworkIdentityError = "networkIdentityError";
	public static String TypeUnknownIpAddressError = "unknownIpAddressError";
	
	public static String MessageNoEpgData = "no epg data for time/channel";
	public static String MessageNoXdsDevices = "user has no valid devices in xds";
}
