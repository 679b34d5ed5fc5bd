/*
 * Android view-model for a recording profile; adds nothing to the shared base.
 */
package de.meldalio.android.epg.viewmodel;

import de.meldalio.epg.frontend.model.abstracts.RecordingProfileAbstract;

public class RecordingProfileViewModel extends RecordingProfileAbstract {
  
}
