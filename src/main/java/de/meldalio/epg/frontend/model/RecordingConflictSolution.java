/*
 * Instantiable form of RecordingConflictSolutionAbstract that adds only a serial version id and
 * nothing else.
 */
package de.meldalio.epg.frontend.model;

import de.meldalio.epg.frontend.model.abstracts.RecordingConflictSolutionAbstract;

public class RecordingConflictSolution
	extends RecordingConflictSolutionAbstract
{
	private static final long serialVersionUID = 1L;
}
