/*
 * Search parameters bound to the video-on-demand profile id; the user type follows from the
 * feature id.
 */
package de.meldalio.epg.common;

import de.meldalio.epg.backend.FeatureId;
import de.meldalio.epg.backend.model.SearchQuery;

public class SearchParametersVod extends SearchParameters {

	public SearchParametersVod(SearchQuery searchQuery, FeatureId featureId) {
		super(searchProfileId_VoD, searchQuery, featureId);
	}

}
