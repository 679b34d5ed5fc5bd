/*
 * Android view-model for a way to resolve a recording conflict, marked Serializable with a fixed
 * serialization version.
 */
package de.meldalio.android.epg.viewmodel;

import de.meldalio.epg.frontend.model.abstracts.RecordingConflictSolutionAbstract;

import java.io.Serializable;

public class RecordingConflictSolutionViewModel extends RecordingConflictSolutionAbstract implements Serializable {
  private static final long serialVersionUID = 1L;
}
