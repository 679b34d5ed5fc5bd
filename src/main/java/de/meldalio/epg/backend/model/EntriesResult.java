/*
 * Generic wrapper; Gson fills T only when it is given the full parameterized type, for example
 * through a TypeToken.
 */
package de.meldalio.epg.backend.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A result that holds a list of entries: {"entries": [...]}.
 */
public class EntriesResult<T> {

	@SerializedName("entries")
	private List<T> entries;

	public List<T> getEntries() {
		return entries;
	}
}
