package de.meldalio.epg.backend.model;

/**
 * Container class for video navigation entries.
 *
 */
public class VideoNavigationResult extends EntriesResult<VideoNavigationEntry> {
}
