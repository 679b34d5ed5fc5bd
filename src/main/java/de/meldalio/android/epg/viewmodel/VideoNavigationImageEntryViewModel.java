/*
 * Adds the entry's image URL to the base view model, for nodes whose content is shown as an image
 * grid.
 */
package de.meldalio.android.epg.viewmodel;

import de.meldalio.epg.backend.model.VideoNavigationEntry;

/**
 * A node of the video navigation tree shown as an image in a grid.
 */
public class VideoNavigationImageEntryViewModel extends VideoNavigationEntryViewModel {
  public VideoNavigationImageEntryViewModel(VideoNavigationEntry videoNavigationEntry) {
    super(videoNavigationEntry);
  }

  public String getImageUrl() {
    return getEntry().getImageUrl();
  }
}
