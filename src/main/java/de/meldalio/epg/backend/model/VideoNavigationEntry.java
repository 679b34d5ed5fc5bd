/*
 * Gson model of a navigation node whose children are nodes of the same type, forming a tree of any
 * depth.
 */
package de.meldalio.epg.backend.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A node of the video navigation tree. Its display type tells how its children are shown.
 */
public class VideoNavigationEntry {

	public static String DisplayTypeText = "text";
	/**
	 * VideoNavigationEntryViewModel compares a child's display type with this value, ignoring
	 * case.
	 */
	public static String DisplayTypeImage = "image";

	@SerializedName("id")
	private String id;

	@SerializedName("displayName")
	private String displayName;

	@SerializedName("displayType")
	private String displayType;

	@SerializedName("imageUrl")
	private String imageUrl;

	/**
	 * Null or empty for a leaf node.
	 */
	@SerializedName("children")
	private List<VideoNavigationEntry> children;

	public String getId() {
		return id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getDisplayType() {
		return displayType;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public List<VideoNavigationEntry> getChildren() {
		return children;
	}
}
