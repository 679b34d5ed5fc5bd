/*
 * Indexes queue entries by movieId rather than assetId, so lookups go by the movie id of each
 * entry.
 */
package de.meldalio.epg.backend.model;

import de.meldalio.IndexedList;
import de.meldalio.Tuple;

public class DownloadQueueItemList extends IndexedList<String,DownloadQueueItem, DownloadQueueItem> {
	private static final long serialVersionUID = 1L;
	
	@Override
	protected Tuple<String, DownloadQueueItem> extractKeyValue(DownloadQueueItem element) {
		return new Tuple<String,DownloadQueueItem>(element.getMovieId(), element);
	}
}
