/*
 * Wraps a navigation entry for the UI and decides from its children how the entry's contents are
 * shown.
 */
package de.meldalio.android.epg.viewmodel;

import de.meldalio.epg.backend.model.VideoNavigationEntry;
import de.meldalio.epg.common.JsonSerialization;

/**
 * A node of the video navigation tree. A node without children holds titles (Data); otherwise
 * its children's display type tells whether they are shown as a grid of images or as a list.
 */
public class VideoNavigationEntryViewModel {
  public enum ContentType {
    Data, Image, Text
  }

  private final VideoNavigationEntry entry;

  public VideoNavigationEntryViewModel(VideoNavigationEntry entry) {
    this.entry = entry;
  }

  public ContentType getContentType() {
    // Null and empty children both count as a leaf.
    if (entry.getChildren() == null || entry.getChildren().isEmpty()) {
      return ContentType.Data;
    }
    // Only the first child's display type is read, compared ignoring case: a first child typed
    // "IMAGE" makes the whole level Image, and any other type, null included, gives Text.
    return VideoNavigationEntry.DisplayTypeImage.equalsIgnoreCase(entry.getChildren().get(0).getDisplayType()) ? ContentType.Image : ContentType.Text;
  }

  /**
   * The entry as JSON, read back by the screen that shows it.
   */
  public String getJson() {
    return JsonSerialization.getDeserializer().toJson(entry);
  }

  public String getTitle() {
    return entry.getDisplayName();
  }

  protected VideoNavigationEntry getEntry() {
    return entry;
  }
}
