/*
 * Instantiable form of RecordingConflictAbstract that adds only a serial version id.
 */
package de.meldalio.epg.frontend.model;

import de.meldalio.epg.frontend.model.abstracts.RecordingConflictAbstract;

public class RecordingConflict
	extends RecordingConflictAbstract
{
	private static final long serialVersionUID = 1L;
}
