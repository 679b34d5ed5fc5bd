/*
 * Concrete subclass of RecordingWatchlistStatusAbstract that adds no members of its own.
 */
package de.meldalio.epg.frontend.model;

import de.meldalio.epg.frontend.model.abstracts.RecordingWatchlistStatusAbstract;

public class RecordingWatchlistStatus
	extends RecordingWatchlistStatusAbstract
{
}
