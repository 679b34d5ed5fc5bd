package de.meldalio.epg.backend.model;

/**
 * Container class for video navigation content items.
 *
 */
public class VideoNavigationItemsResult extends EntriesResult<VideoNavigationContentItem> {
}
