/*
 * Android view-model for a recommendation whose type chooses its fallback drawables, its label and
 * the size its image is scaled to. KinderTipps and TVTipps use TV drawables and broadcast sizes,
 * while VideoTipps and VideoTop20 use video drawables and video sizes. Discovery gets video image
 * scaling but no default drawable. Any other type gets the raw image URL and the undefined label.
 * Labels are read through App's application context.
 */
package de.meldalio.android.epg.viewmodel;

import de.meldalio.ImageScalingUtils;
import de.meldalio.android.epg.App;
import de.meldalio.android.epg.AppProperties;
import de.meldalio.android.epg.R;
import de.meldalio.epg.frontend.model.abstracts.RecommendationItemAbstract;

public class RecommendationItemViewModel extends RecommendationItemAbstract implements IAndroidFrontendExtensions {
  
  private boolean displayAsProgressIndicator;
  
  @Override
  public boolean getDisplayAsProgressIndicator() {
    return displayAsProgressIndicator;
  }
  
  @Override
  public int getLargeDefaultImageResourceId() {
    // 0 remains the result for any type not listed, Discovery included, so such items have no
    // large fallback drawable.
    int imageResId = 0;
    switch (getRecommendationType()) {
      case KinderTipps:
      case TVTipps:
        imageResId = R.drawable.default_image_tv_large;
        break;
      case VideoTipps:
      case VideoTop20:
        imageResId = R.drawable.default_image_vod_large;
      default:
        break;
    }
    return imageResId;
  }
  
  @Override
  public String getRecommendationTypeText() {
    // Each known type maps to its own string resource; Discovery and any other type fall through
    // to the undefined label.
    String recommendationTypeText = "";
    switch (getRecommendationType()) {
      case KinderTipps:
        recommendationTypeText = App.getAppContext().getString(R.string.recommendationtype_kindertipps);
        break;
      case TVTipps:
        recommendationTypeText = App.getAppContext().getString(R.string.recommendationtype_tvtipps);
        break;
      case VideoTipps:
        recommendationTypeText = App.getAppContext().getString(R.string.recommendationtype_videotipps);
        break;
      case VideoTop20:
        recommendationTypeText = App.getAppContext().getString(R.string.recommendationtype_videotop20);
        break;
      default:
        recommendationTypeText = App.getAppContext().getString(R.string.recommendationtype_undefined);
        break;
    }
    return recommendationTypeText;
  }
  
  @Override
  public String getScalingServerChannelImageUrl() {
    // The channel logo URL is returned as is, without the scaling server.
    return this.getChannelImageUrl();
  }
  
  @Override
  public String getScalingServerImageUrl() {
    String imageUrl = "";
    switch (getRecommendationType()) {
      case KinderTipps:
      case TVTipps:
        imageUrl = ImageScalingUtils.getScalingServerImageUrl(getImageUrl(), AppProperties.BroadcastImageSizeinDp.SmallWidth, AppProperties.BroadcastImageSizeinDp.SmallHeight);
      break;
      case VideoTipps:
      case VideoTop20:
      // Discovery shares the video size here, although it has no default drawable in either size.
      case Discovery:
        imageUrl = ImageScalingUtils.getScalingServerImageUrl(getImageUrl(), AppProperties.VodImageSizeInDp.SmallWidth, AppProperties.VodImageSizeInDp.SmallHeight);
        break;
      default:
        // Unlisted types keep the unscaled URL.
        imageUrl = getImageUrl();
        break;
    }
    return imageUrl;
  }
  
  @Override
  public int getSmallDefaultImageResourceId() {
    // Same mapping as the large variant: a small TV or video drawable, otherwise 0.
    int imageResId = 0;
    switch (getRecommendationType()) {
      case KinderTipps:
      case TVTipps:
        imageResId = R.drawable.default_image_tv_small;
        break;
      case VideoTipps:
      case VideoTop20:
        imageResId = R.drawable.default_image_vod_small;
      default:
        break;
    }
    return imageResId;
  }
  
  @Override
  public void setDisplayAsProgressIndicator(boolean displayAsProgressIndicator) {
    this.displayAsProgressIndicator = displayAsProgressIndicator;
  }
}
