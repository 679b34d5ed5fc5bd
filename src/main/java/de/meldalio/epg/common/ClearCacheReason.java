package de.meldalio.epg.common;

/**
 * This enum represents all reasons why the client should clear their caches.
 */
public enum ClearCacheReason {

	/**
	 * Clear cache, because the application has been restarted.
	 */
	ApplicationRestart,

	/**
	 * Clear cache, because tv watch list items have changed (or reload data from the tv watch list).
	 */
	TvWatchList,

	/**
	 * Clear cache, because something in the current rating has changed (or reload the current rating).
	 */
	Rating,


	/**
	 * Clear cache, because recordings items have changed (or reload data from the recordings watch list).
	 */
	Recording,

	/**
	 * Clear cache, because VOD watch list items have changed (or reload data from the VOD watch list).
	 */
	VodWatchList,

	/**
	 * Clear cache, because settings item have changed (or reload data from the settings).
	 */
	Settings,
	/**
	 * Clear cache after a login.
	 */
	Login,

	/**
	 * Clear cache after a start of an asset download.
	 */
	StartAssetDownload

}
