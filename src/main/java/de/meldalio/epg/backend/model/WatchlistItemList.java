/*
 * Keyed list of watchlist items, indexed by the string form of each item's content id.
 */
package de.meldalio.epg.backend.model;

import de.meldalio.IndexedList;
import de.meldalio.Tuple;

/**
 * List of {@link WatchlistItem} objects.
 */
public class WatchlistItemList extends IndexedList<String, WatchlistItem, WatchlistItem> {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;

    @Override
    protected Tuple<String, WatchlistItem> extractKeyValue(WatchlistItem item) {
        // A null contentId throws here; items whose content ids print alike share one key.
        return new Tuple<String, WatchlistItem>(item.getContentId().toString(), item);
    }

}
