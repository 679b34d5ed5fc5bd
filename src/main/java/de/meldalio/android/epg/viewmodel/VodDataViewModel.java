/*
 * Android view-model for a video-on-demand item, implementing IAndroidFrontendExtensions with
 * video default drawables in both sizes. The item image is scaled to the small video size from
 * AppProperties, while the channel logo URL is returned unscaled.
 */
package de.meldalio.android.epg.viewmodel;

import de.meldalio.ImageScalingUtils;
import de.meldalio.android.epg.AppProperties;
import de.meldalio.android.epg.R;
import de.meldalio.epg.frontend.model.abstracts.VodDataAbstract;

public class VodDataViewModel extends VodDataAbstract implements IAndroidFrontendExtensions {
  
  /**
   * Flag for showing the entry as a progress indicator; false until set.
   */
  private boolean displayAsProgressIndicator;
  
  @Override
  public boolean getDisplayAsProgressIndicator() {
    return displayAsProgressIndicator;
  }
  
  @Override
  public int getLargeDefaultImageResourceId() {
    return R.drawable.default_image_vod_large;
  }
  
  @Override
  public String getScalingServerChannelImageUrl() {
    return getChannelImageUrl();
  }
  
  @Override
  public String getScalingServerImageUrl() {
    return ImageScalingUtils.getScalingServerImageUrl(getImageUrl(), AppProperties.VodImageSizeInDp.SmallWidth, AppProperties.VodImageSizeInDp.SmallHeight);
  }
  
  @Override
  public int getSmallDefaultImageResourceId() {
    return R.drawable.default_image_vod_small;
  }
  
  @Override
  public void setDisplayAsProgressIndicator(boolean displayAsProgressIndicator) {
    this.displayAsProgressIndicator = displayAsProgressIndicator;
  }
}
