/*
 * Gson model of one cast entry, holding a role and a name.
 */
package de.meldalio.epg.backend.model;

import com.google.gson.annotations.SerializedName;

/**
 * A person in the cast of a broadcast or movie. toString gives the name, so a list of members
 * joins to a list of names.
 */
public class CastMember {

	/**
	 * Role values as the JSON sends them, for comparison with getRole.
	 */
	public static String RoleActor = "actor";
	public static String RoleDirector = "director";

	@SerializedName("role")
	private String role;

	@SerializedName("name")
	private String name;

	public String getRole() {
		return role;
	}

	@Override
	public String toString() {
		// Null when the JSON has no name.
		return name;
	}
}
