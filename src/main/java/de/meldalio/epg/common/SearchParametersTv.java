/*
 * Search parameters bound to the TV profile id; the user type follows from the feature id.
 */
package de.meldalio.epg.common;

import de.meldalio.epg.backend.FeatureId;
import de.meldalio.epg.backend.model.SearchQuery;

public class SearchParametersTv extends SearchParameters {

	public SearchParametersTv(SearchQuery searchQuery, FeatureId featureId) {
		super(searchProfileId_Tv, searchQuery, featureId);
	}

}
