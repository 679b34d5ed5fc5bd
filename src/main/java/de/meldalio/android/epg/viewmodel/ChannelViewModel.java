/*
 * Extends the shared channel model with Android display helpers: a large TV default drawable, and
 * a logo URL routed through the image scaling server at gallery size.
 */
package de.meldalio.android.epg.viewmodel;

import de.meldalio.ImageScalingUtils;
import de.meldalio.android.epg.AppProperties;
import de.meldalio.android.epg.R;
import de.meldalio.epg.frontend.model.abstracts.ChannelAbstract;

public class ChannelViewModel extends ChannelAbstract {
  
  public int getLargeDefaultImageResourceId() {
    return R.drawable.default_image_tv_large;
  }
  
  /**
   * Uses the gallery width and height in dp from AppProperties, not the list size used for EPG
   * rows.
   */
  public String getScalingServerGalleryImageUrl() {
    return ImageScalingUtils.getScalingServerImageUrl(getImageUrl(), AppProperties.ChannelLogoImageSizeInDp.GalleryWidth, AppProperties.ChannelLogoImageSizeInDp.GalleryHeight);
  }
}
