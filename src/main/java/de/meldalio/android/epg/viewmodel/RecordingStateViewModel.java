/*
 * Android view-model for a recording state; its toString override only delegates to the base
 * class.
 */
package de.meldalio.android.epg.viewmodel;

import de.meldalio.epg.frontend.model.abstracts.RecordingStateAbstract;

public class RecordingStateViewModel extends RecordingStateAbstract {
  
  @Override
  public String toString() {
    return super.toString();
  }
}
