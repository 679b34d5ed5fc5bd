/*
 * Deserializes server JSON with one shared Gson instance and maps error responses to typed
 * exceptions. getDeserializer builds the Gson on first use. fromJson parses with it directly,
 * while fromJson_Codi first checks the HTTP status and, on failure, reads the body as an
 * ErrorResponse whose type picks the exception to throw.
 */
package de.meldalio.epg.common;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import de.meldalio.epg.backend.AuthenticationException;
import de.meldalio.epg.backend.CodiException;
import de.meldalio.epg.backend.OAuthException;
import de.meldalio.epg.backend.model.ErrorResponse;
import de.meldalio.epg.backend.model.ErrorResponsePayload;
import de.meldalio.epg.backend.model.RecordingConflict;
import de.meldalio.http.HttpStatusCodes;
import de.meldalio.http.client.RestResponse;
import de.meldalio.lang.annotation.SdeSerializedName;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

public class JsonSerialization {

	/** The gson. */
	private static Gson gson;

	public static Gson getDeserializer() {
		
		// Created on the first call and reused afterwards. HTML escaping is off, so characters
		// such as < and & are written literally when serializing.
		if (gson == null) {
			gson = new GsonBuilder()
					.setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
					.disableHtmlEscaping()
					.setFieldNamingStrategy(
							new FieldNamingStrategy() {
								// A field's JSON name is the SdeSerializedName value when that
								// annotation is present, otherwise the Java field name unchanged;
								// for example, an unannotated field title maps to title.
								public String translateName(Field field) {
									SdeSerializedName annotation = field
											.getAnnotation(SdeSerializedName.class);

									if (annotation != null && annotation.value() != null) {
										return annotation.value();
									} else {
										return field.getName();
									}
								}
							}
					)
					.create();

		}
		return gson;
	}

	/**
	 * From json.
	 * 
	 * @param <T>
	 *            the generic type
	 * @param data
	 *            the data
	 * @param type
	 *            the type
	 * @return the t
	 */
	public static <T> T fromJson(String data, TypeToken<T> type) {
		T ret = null;

		Type baseRetType = type.getType();
		ret = getDeserializer().fromJson(data, baseRetType);

		return ret;
	}

	/**
	 * Deserializes the response to the given type. This methode checks if the response is an error response
	 * and throws the correct exception. 
	 *
	 * @param <T> Type of the data.
	 * @param response Raw rest response of the server.
	 * @param type Type of the result data object.
	 * @param authToken Token passed on to an {@link AuthenticationException}.
	 * @return
	 */
	public static <T> T fromJson_Codi(RestResponse response, TypeToken<T> type,String authToken) throws CodiException, OAuthException {
		// Statuses from OK through IMUsed count as success; the body is parsed as T and whatever
		// Gson produces is returned.
		if (response.getStatusCode() >= HttpStatusCodes.OK && response.getStatusCode() <= HttpStatusCodes.IMUsed) {
			Type baseRetType = type.getType();
			T ret = getDeserializer().fromJson(response.getResponseData(), baseRetType);
			return ret;
		} else {
			// Any other status parses the body as an ErrorResponse, and from here the method
			// always throws and never returns.
			TypeToken<ErrorResponse> baseType = new TypeToken<ErrorResponse>() {};
			Type baseRetType = baseType.getType();
			ErrorResponse baseRet = getDeserializer().fromJson(response.getResponseData(), baseRetType);
			if (baseRet != null && baseRet.getType() != null) {
				// Type names compare case-insensitively. A recording conflict is parsed a second
				// time as a payload of RecordingConflict, so the exception carries the conflict
				// details instead of the bare error.
				if (baseRet.getType().equalsIgnoreCase(ErrorResponsePayload.TypeRecordingConflictError)) {
					TypeToken<ErrorResponsePayload<RecordingConflict>> conflictType = new TypeToken<ErrorResponsePayload<RecordingConflict>>() {};
					Type conflictRetType = conflictType.getType();
					ErrorResponsePayload<RecordingConflict> conflictResponse = getDeserializer().fromJson(response.getResponseData(), conflictRetType);
					throw new CodiException(conflictResponse, response.getStatusCode());
				} else if (baseRet.getType().equalsIgnoreCase(ErrorResponsePayload.TypePinAuthRequired)) {
					throw new CodiException(baseRet, response.getStatusCode());
				} else if (baseRet.getType().equalsIgnoreCase(ErrorResponsePayload.TypeMissingFeatureError)) {
					throw new CodiException(baseRet, response.getStatusCode());
				} else if (baseRet.getType().equalsIgnoreCase(ErrorResponsePayload.TypePowersaveActive)) {
					throw new CodiException(baseRet, response.getStatusCode());
				}  else if (baseRet.getType().equalsIgnoreCase(ErrorResponsePayload.TypeForbiddenUsertypeError)) {
					throw new CodiException(baseRet, response.getStatusCode());
				} else if (baseRet.getType().equalsIgnoreCase(ErrorResponsePayload.TypeInvalidToken)) {
					// An invalid token becomes an AuthenticationException that carries the
					// caller's authToken.
					throw new AuthenticationException(baseRet, response.getStatusCode(),authToken);
				} else if (baseRet.getType().equalsIgnoreCase(ErrorResponsePayload.TypeNetworkIdentityError)) {
					// Network identity and unknown IP address errors are both reported as an
					// OAuthException with the invalid_grant code.
					throw new OAuthException(baseRet.getType(),"invalid_grant");
				} else if (baseRet.getType().equalsIgnoreCase(ErrorResponsePayload.TypeUnknownIpAddressError)) {
					throw new OAuthException(baseRet.getType(),"invalid_grant");
				}
			}
			
			// Reached when baseRet or its type is null, or when the type matches none of the
			// cases. A Forbidden status still becomes an AuthenticationException, and anything
			// else becomes a CodiException with the parsed, possibly null, ErrorResponse.
			if(response.getStatusCode()== HttpStatusCodes.Forbidden){
				throw new AuthenticationException(baseRet, response.getStatusCode(),authToken);
			}
			else{
				throw new CodiException(baseRet, response.getStatusCode());
			}
		}
	}
}
