/*
 * Request body that is filled through setters and serialized by Gson; it has no getters.
 */
package de.meldalio.epg.backend.model;

import com.google.gson.annotations.SerializedName;

/**
 * The body of a search request.
 */
public class SearchQuery {

	@SerializedName("query")
	private String query;

	@SerializedName("offset")
	private int offset;

	@SerializedName("pageSize")
	private int pageSize;

	/**
	 * Takes a SearchContext sort field, and sortDirection takes asc or desc; unset, both stay
	 * null, which Gson leaves out by default.
	 */
	@SerializedName("sortField")
	private String sortField;

	@SerializedName("sortDirection")
	private String sortDirection;

	public void setQuery(String query) {
		this.query = query;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setSortField(String sortField) {
		this.sortField = sortField;
	}

	public void setSortDirection(String sortDirection) {
		this.sortDirection = sortDirection;
	}
}
