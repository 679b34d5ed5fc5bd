/*
 * Android view-model for a recording; adds nothing to the shared base type.
 */
package de.meldalio.android.epg.viewmodel;

import de.meldalio.epg.frontend.model.abstracts.RecordingAbstract;

public class RecordingViewModel extends RecordingAbstract {
  
}
