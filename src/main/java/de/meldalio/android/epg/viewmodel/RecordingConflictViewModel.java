/*
 * Android view-model for a recording conflict, declared Serializable with a fixed serialization
 * version.
 */
package de.meldalio.android.epg.viewmodel;

import de.meldalio.epg.frontend.model.abstracts.RecordingConflictAbstract;

import java.io.Serializable;

public class RecordingConflictViewModel extends RecordingConflictAbstract implements Serializable {
  private static final long serialVersionUID = 1L;
}
