/*
 * Text variant of a video navigation entry, built from a backend VideoNavigationEntry that is
 * passed straight to the parent view model.
 */
package de.meldalio.android.epg.viewmodel;

import de.meldalio.epg.backend.model.VideoNavigationEntry;

public class VideoNavigationTextEntryViewModel extends VideoNavigationEntryViewModel {
  
  public VideoNavigationTextEntryViewModel(VideoNavigationEntry videoNavigationEntry) {
    super(videoNavigationEntry);
    
  }
  
}
