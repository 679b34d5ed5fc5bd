/*
 * Supplies ViewPager pages for recommendation items. VideoTipps items get a video layout and all
 * other items get a broadcast layout, and each page is filled with type text, title, two metadata
 * lines, an optional rating and a scaled image. Each page view serves as its own key object and is
 * added to and removed from the pager directly. A click first runs the optional external listener,
 * then opens the matching details activity with the content id read from the view tag.
 */
package de.meldalio.android.epg.adapter;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.meldalio.ImageScalingUtils;
import de.meldalio.StringUtils;
import de.meldalio.android.epg.AppProperties;
import de.meldalio.android.epg.R;
import de.meldalio.android.epg.activity.details.BroadcastDetailsActivity;
import de.meldalio.android.epg.activity.details.VodDetailsActivity;
import de.meldalio.android.epg.view.ProgressImageView;
import de.meldalio.android.epg.view.RatingImageView;
import de.meldalio.epg.common.RecommendationType;
import de.meldalio.epg.frontend.model.abstracts.ContentId;
import de.meldalio.epg.frontend.model.abstracts.RecommendationItemAbstract;

import java.util.ArrayList;
import java.util.List;

public class RecommendationItemAdapter extends PagerAdapter {

	private LayoutInflater inflater;
	private List<RecommendationItemAbstract> recommendationItems;
	private View.OnClickListener onClickListener;

	public RecommendationItemAdapter(LayoutInflater inflater, List<RecommendationItemAbstract> recommendationItems, ContentResolver contentResolver) {
		// Copies the given items into a new list, so clear and add never change the caller's list;
		// a null list gives an empty pager.
		this.recommendationItems = new ArrayList<RecommendationItemAbstract>();
		this.inflater = inflater;
		if (recommendationItems != null)
			this.recommendationItems.addAll(recommendationItems);
	}

	/**
	 * Returns the internal list itself, so changes made through it show up in getCount and in
	 * later pages.
	 */
	public List<RecommendationItemAbstract> getItems() {
		return this.recommendationItems;
	}

	@Override
	public int getCount() {
		return recommendationItems.size();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		View convertView = null;
		try {
			RecommendationItemAbstract item = recommendationItems.get(position);
			if (item != null) {
				// Only VideoTipps selects the video layout; every other RecommendationType gets
				// the broadcast layout. The same test later picks the tag key, image size, default
				// drawable and details activity, so these stay matched for each page.
				if (item.getRecommendationType() == RecommendationType.VideoTipps) {
					convertView = inflater.inflate(R.layout.viewpager_recommendations_voddata_item, null);
				} else {
					convertView = inflater.inflate(R.layout.viewpager_recommendations_epgdata_item, null);
				}
				((ViewPager) container).addView(convertView, 0);

				if (convertView != null) {

					if (item.getRecommendationType() == RecommendationType.VideoTipps) {
						// The content id is stored under a tag key that depends on the type, and
						// the click handler reads it back with that same key.
						convertView.setTag(R.id.tag_movieId, item.getContentId());
					} else {
						convertView.setTag(R.id.tag_broadcastId, item.getContentId());
					}

					TextView type = (TextView) convertView.findViewById(R.id.viewpager_recommendations_item_type);
					type.setText(item.getRecommendationTypeText());

					TextView title = (TextView) convertView.findViewById(R.id.viewpager_recommendations_item_title);
					title.setText(item.getTitle());

					TextView metadataFirstLine = (TextView) convertView.findViewById(R.id.viewpager_recommendations_item_metadata_firstline);
					metadataFirstLine.setText(item.getFirstMetaDataLine());

					TextView metadataSecondLine = (TextView) convertView.findViewById(R.id.viewpager_recommendations_item_metadata_secondline);
					metadataSecondLine.setText(item.getSecondMetaDataLine());

					// The rating view is set only when a rating type is present; otherwise it
					// stays as inflated.
					if (!StringUtils.IsNullOrEmpty(item.getRatingType())) {
						RatingImageView rating = (RatingImageView) convertView.findViewById(R.id.viewpager_recommendations_item_rating);
						rating.setRating(item.getRatingType(), item.getRatingValue());
					}

					ProgressImageView image = (ProgressImageView) convertView.findViewById(R.id.viewpager_recommendations_item_image);

					if (item.getRecommendationType() == RecommendationType.VideoTipps) {
						// The URL asks the scaling server for the small video size in dp, and the
						// video default drawable is passed along with it.
						String imageUrl = ImageScalingUtils.getScalingServerImageUrl(item.getImageUrl(), AppProperties.VodImageSizeInDp.SmallWidth, AppProperties.VodImageSizeInDp.SmallHeight);
						image.loadImage(imageUrl, R.drawable.default_image_vod_small);
					} else {
						// Broadcast items use the small broadcast size and the TV default drawable
						// instead.
						String imageUrl = ImageScalingUtils.getScalingServerImageUrl(item.getImageUrl(), AppProperties.BroadcastImageSizeinDp.SmallWidth, AppProperties.BroadcastImageSizeinDp.SmallHeight);
						image.loadImage(imageUrl, R.drawable.default_image_tv_small);
					}

					LinearLayout rootLayout = (LinearLayout) convertView.findViewById(R.id.viewpager_recommendations_item_rootlayout);

					if (item.getRecommendationType() == RecommendationType.VideoTipps) {
						rootLayout.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The external listener runs before the details activity starts,
								// so it is told of every click even though navigation follows.
								if (onClickListener != null)
									onClickListener.onClick(v);

								Intent intent = new Intent(v.getContext(), VodDetailsActivity.class);
								// The id is read from the clicked view's tag under the movie key
								// and passed as the content item extra.
								intent.putExtra(VodDetailsActivity.EXTRA_CONTENTITEMID, (ContentId) v.getTag(R.id.tag_movieId));

								v.getContext().startActivity(intent);
							}
						});
					} else {
						rootLayout.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (onClickListener != null)
									onClickListener.onClick(v);

								Intent intent = new Intent(v.getContext(), BroadcastDetailsActivity.class);
								intent.putExtra(BroadcastDetailsActivity.EXTRA_CONTENTITEMID, (ContentId) v.getTag(R.id.tag_broadcastId));

								v.getContext().startActivity(intent);
							}
						});
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// The returned view is the key the pager later hands back to isViewFromObject and
		// destroyItem.
		return convertView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// A plain identity check is enough because instantiateItem returns the page view itself as
		// its key.
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// Makes the pager recreate every page when the data set changes
		return POSITION_NONE;
	}

	/**
	 * Removes the same view object that instantiateItem added to the pager.
	 */
	@Override
	public void destroyItem(View collection, int position, Object object) {
		((ViewPager) collection).removeView((View) object);
	}

	@Override
	public void finishUpdate(View view) {
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		// No state is saved, so restoreState has nothing to restore and pages are always rebuilt
		// from the current list.
		return null;
	}

	@Override
	public void startUpdate(View view) {
	}

	/**
	 * clear and add change only the list; the pager picks up the change after
	 * notifyDataSetChanged, when getItemPosition drops every page.
	 */
	public void clear() {
		recommendationItems.clear();
	}

	public void add(RecommendationItemAbstract item) {
		recommendationItems.add(item);
	}

	/**
	 * There is a single listener slot, so a new call replaces the old listener, and null turns off
	 * the extra callback.
	 */
	public void setOnItemClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}
}
