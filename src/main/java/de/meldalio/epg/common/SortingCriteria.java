/*
 * Sort orders: five fields, each in an ascending and a descending direction.
 */
package de.meldalio.epg.common;

public enum SortingCriteria {
	ChannelAscending,
	ChannelDescending,
	TitleAscending,
	TitleDescending,
	TimeAscending,
	TimeDescending,
	ChannelGroupAscending,
	ChannelGroupDescending,
	GenreAscending,
	GenreDescending
}
