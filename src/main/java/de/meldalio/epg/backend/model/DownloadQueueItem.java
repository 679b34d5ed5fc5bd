/*
 * Gson model of one download queue entry with asset id, movie id and status, all read-only after
 * parsing.
 */
package de.meldalio.epg.backend.model;

import com.google.gson.annotations.SerializedName;

public class DownloadQueueItem {

	@SerializedName("assetId")
	private String assetId;
	@SerializedName("movieId")
	private String movieId;
	@SerializedName("status")
	private String status;

	public String getAssetId() {
		return assetId;
	}

	public String getMovieId() {
		return movieId;
	}

	public String getStatus() {
		return status;
	}
	
	/**
	 * Shows only assetId and status; movieId, the key DownloadQueueItemList uses, is left out.
	 */
	@Override
	public String toString() {
		return String.format("DownloadQueueItem - assetId: %1$s, status: %2$s", this.assetId, this.status);
	}
}
