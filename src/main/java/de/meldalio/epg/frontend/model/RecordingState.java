/*
 * Concrete subclass of RecordingStateAbstract that adds no members of its own.
 */
package de.meldalio.epg.frontend.model;

import de.meldalio.epg.frontend.model.abstracts.RecordingStateAbstract;

public class RecordingState
	extends RecordingStateAbstract
{	
}
