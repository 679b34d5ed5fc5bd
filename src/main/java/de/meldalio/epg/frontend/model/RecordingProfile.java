/*
 * Concrete subclass of RecordingProfileAbstract that adds no members of its own.
 */
package de.meldalio.epg.frontend.model;

import de.meldalio.epg.frontend.model.abstracts.RecordingProfileAbstract;

public class RecordingProfile
	extends RecordingProfileAbstract
{
}
