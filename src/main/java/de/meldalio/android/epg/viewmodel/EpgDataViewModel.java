/*
 * Android view-model for an EPG broadcast entry, implementing IAndroidFrontendExtensions with TV
 * default drawables and scaled image URLs. Each URL is built by passing the model's own URL and a
 * dp size from AppProperties to ImageScalingUtils.
 */
package de.meldalio.android.epg.viewmodel;

import de.meldalio.ImageScalingUtils;
import de.meldalio.android.epg.AppProperties;
import de.meldalio.android.epg.R;
import de.meldalio.epg.frontend.model.abstracts.EpgDataAbstract;

public class EpgDataViewModel extends EpgDataAbstract implements IAndroidFrontendExtensions {
  
  /**
   * Marks the entry to be shown as a progress indicator; false by default and changed only through
   * the setter.
   */
  private boolean displayAsProgressIndicator;
  
  @Override
  public boolean getDisplayAsProgressIndicator() {
    return displayAsProgressIndicator;
  }
  
  @Override
  public int getLargeDefaultImageResourceId() {
    return R.drawable.default_image_tv_large;
  }
  
  @Override
  public String getScalingServerChannelImageUrl() {
    // Channel logos use the list size, while the broadcast image below uses the small broadcast
    // size.
    return ImageScalingUtils.getScalingServerImageUrl( getChannelImageUrl(), AppProperties.ChannelLogoImageSizeInDp.ListWidth, AppProperties.ChannelLogoImageSizeInDp.ListHeight);
  }
  
  @Override
  public String getScalingServerImageUrl() {
    return ImageScalingUtils.getScalingServerImageUrl(getImageUrl(), AppProperties.BroadcastImageSizeinDp.SmallWidth, AppProperties.BroadcastImageSizeinDp.SmallHeight);
  }
  
  @Override
  public int getSmallDefaultImageResourceId() {
    return R.drawable.default_image_tv_small;
  }
  
  @Override
  public void setDisplayAsProgressIndicator(boolean displayAsProgressIndicator) {
    this.displayAsProgressIndicator = displayAsProgressIndicator;
  }
  
  @Override
  public String toString() {
    return super.toString();
  }
}
