/*
 * Gson model of a content response that carries movies and broadcasts as two indexed lists; either
 * list stays null when its JSON key is absent.
 */
package de.meldalio.epg.backend.model;

import com.google.gson.annotations.SerializedName;

public class ContentResponse {

	@SerializedName("movies")
	private DmmMovieList dmmMovies;
	@SerializedName("broadcasts")
	private BroadcastList broadcasts;

	public DmmMovieList getDmmMovies() {
		return this.dmmMovies;
	}
	public void setDmmMovies(DmmMovieList value) {
		this.dmmMovies = value;
	}

	public BroadcastList getBroadcasts() {
		return this.broadcasts;
	}
	public void setBroadcasts(BroadcastList value) {
		this.broadcasts = value;
	}
	
	
}
