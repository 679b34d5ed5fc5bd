/*
 * Gson model of per-user state for one channel: whether it is booked, the devices on which it is a
 * favourite or hidden, and its channel number.
 */
package de.meldalio.epg.backend.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChannelInfo {

	@SerializedName("id")
	private String Id;
	@SerializedName("booked")
	private boolean booked;
	@SerializedName("favorite")
	private List<Device> favorite;
	@SerializedName("hidden")
	private List<Device> hidden;
	/**
	 * An int that stays 0 when the JSON omits channelNumber, so 0 cannot be told apart from a
	 * missing number.
	 */
	@SerializedName("channelNumber")
	private int channelNumber;

	public String getId() {
		return Id;
	}
	public void setId(String id) {
		Id = id;
	}
	public boolean isBooked() {
		return booked;
	}
	public void setBooked(boolean booked) {
		this.booked = booked;
	}
	public List<Device> getFavorite() {
		return favorite;
	}
	public void setFavorite(List<Device> favorite) {
		this.favorite = favorite;
	}
	public List<Device> getHidden() {
		return hidden;
	}
	public void setHidden(List<Device> hidden) {
		this.hidden = hidden;
	}
	public int getChannelNumber() {
		return channelNumber;
	}
	public void setChannelNumber(int channelNumber) {
		this.channelNumber = channelNumber;
	}
}
