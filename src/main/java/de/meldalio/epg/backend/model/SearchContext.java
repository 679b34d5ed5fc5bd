/*
 * Holds only string constants for the sort field and direction of SearchQuery; it has no instance
 * state.
 */
package de.meldalio.epg.backend.model;

/**
 * The sort fields and directions of a search, as the server names them.
 */
public class SearchContext {

	public static String SearchSortFieldScore = "score";
	public static String SearchSortFieldChannel = "channel";
	public static String SearchSortFieldTitle = "title";
	public static String SearchSortFieldStart = "start";
	public static String SearchSortFieldCommunityRating = "communityRating";
	public static String SearchSortFieldYear = "year";
	/**
	 * The Java name says VodPrice, but the value sent is price.
	 */
	public static String SearchSortFieldVodPrice = "price";

	public static String SortDirectionAsc = "asc";
	public static String SortDirectionDesc = "desc";
}
