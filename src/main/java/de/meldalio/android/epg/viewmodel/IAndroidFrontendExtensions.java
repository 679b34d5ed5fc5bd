/*
 * Android display contract shared by list-style view models: a progress-indicator flag, fallback
 * drawable ids in two sizes, and scaled image URLs for the item and its channel.
 */
package de.meldalio.android.epg.viewmodel;

public interface IAndroidFrontendExtensions {
  boolean getDisplayAsProgressIndicator();
  int getLargeDefaultImageResourceId();
  String getScalingServerChannelImageUrl();
  String getScalingServerImageUrl();
  int getSmallDefaultImageResourceId();
  void setDisplayAsProgressIndicator(boolean displayAsProgressIndicator);
}
