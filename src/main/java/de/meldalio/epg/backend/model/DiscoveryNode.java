/*
 * Gson model of one node in a discovery tree: a discover id, name and image URL plus child nodes,
 * so nesting in the JSON becomes nested DiscoveryNodeList objects.
 */
package de.meldalio.epg.backend.model;

import com.google.gson.annotations.SerializedName;

public class DiscoveryNode {

	@SerializedName("discoverId")
	private String discoverId;
	@SerializedName("name")
	private String Name;
	@SerializedName("imageUrl")
	private String imageUrl;
	/**
	 * Null when the JSON has no children key.
	 */
	@SerializedName("children")
	private DiscoveryNodeList children;
	
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		this.Name = name;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	public String getDiscoverId() {
		return this.discoverId;
	}
	
	public void setDiscoverId(String value)
	{
		this.discoverId = value;
	}
	
	public DiscoveryNodeList getChildren() {
		return children;
	}
	
	public void setChildren(DiscoveryNodeList children) {
		this.children = children;
	}
}
