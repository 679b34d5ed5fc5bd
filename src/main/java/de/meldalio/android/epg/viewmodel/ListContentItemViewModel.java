/*
 * Generic list item view model that fulfils IAndroidFrontendExtensions without Android-specific
 * images: it has no default drawables and passes image URLs through unscaled.
 */
package de.meldalio.android.epg.viewmodel;

import de.meldalio.epg.frontend.model.abstracts.ListContentItemAbstract;

public class ListContentItemViewModel extends ListContentItemAbstract implements IAndroidFrontendExtensions {
  
  private boolean displayAsProgressIndicator;
  
  @Override
  public boolean getDisplayAsProgressIndicator() {
    return displayAsProgressIndicator;
  }
  
  @Override
  public int getLargeDefaultImageResourceId() {
    // Returns 0 in place of a drawable id, here and for the small size.
    return 0;
  }
  
  @Override
  public String getScalingServerChannelImageUrl() {
    // Returns the raw URL, unlike the view models that route it through ImageScalingUtils.
    return getChannelImageUrl();
  }
  
  @Override
  public String getScalingServerImageUrl() {
    return getImageUrl();
  }
  
  @Override
  public int getSmallDefaultImageResourceId() {
    return 0;
  }
  
  @Override
  public void setDisplayAsProgressIndicator(boolean displayAsProgressIndicator) {
    this.displayAsProgressIndicator = displayAsProgressIndicator;
  }
  
}
