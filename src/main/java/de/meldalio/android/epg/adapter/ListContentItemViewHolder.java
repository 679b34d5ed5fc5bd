/*
 * Caches the subviews of one content-item row so the adapter does not look them up on every bind.
 * The constructor passes the row to ViewInjector, and each field's ViewMapping annotation gives
 * the resource id of its view. The adapter null-checks every field before use, so a row layout may
 * leave any of them unset.
 */
package de.meldalio.android.epg.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.meldalio.android.epg.R;
import de.meldalio.android.epg.activity.ViewInjector;
import de.meldalio.android.epg.annotations.Annotations;
import de.meldalio.android.epg.view.ProgressImageView;
import de.meldalio.android.epg.view.RatingImageView;

public class ListContentItemViewHolder {

	public ListContentItemViewHolder(View view) {
		ViewInjector.injectView(this, view);
	}

	@Annotations.ViewMapping(resourceId = R.id.content_item_row_title)
	TextView title;

	@Annotations.ViewMapping(resourceId = R.id.content_item_row_subtitle)
	TextView subtitle;
	
	@Annotations.ViewMapping(resourceId = R.id.content_item_row_metadataFirstLine)
	TextView metadataFirstLine;

	@Annotations.ViewMapping(resourceId = R.id.content_item_row_metadataSecondLine)
	TextView metadataSecondLine;

	@Annotations.ViewMapping(resourceId = R.id.content_item_row_startTime)
	TextView startTime;

	@Annotations.ViewMapping(resourceId = R.id.content_item_row_category)
	TextView category;

	@Annotations.ViewMapping(resourceId = R.id.content_item_row_item_rating)
	RatingImageView rating;

	@Annotations.ViewMapping(resourceId = R.id.content_item_row_icon_conflictedrecording)
	ImageView iconConflictedRecording;

	@Annotations.ViewMapping(resourceId = R.id.content_item_row_icon_seriesrecording)
	ImageView iconSeriesRecording;

	@Annotations.ViewMapping(resourceId = R.id.content_item_row_icon_singlerecording)
	ImageView iconSingleRecording;

	@Annotations.ViewMapping(resourceId = R.id.content_item_row_icon_watchlist)
	ImageView iconWatchlist;

	@Annotations.ViewMapping(resourceId = R.id.content_item_row_checkbox)
	CheckBox checkBox;

	@Annotations.ViewMapping(resourceId = R.id.content_item_row_channel_image)
	ProgressImageView channelImage;

	/**
	 * The adapter swaps contentArea and progressIndicator for placeholder items, and only when
	 * both of them are present.
	 */
	@Annotations.ViewMapping(resourceId = R.id.content_item_row_content_area)
	LinearLayout contentArea;

	@Annotations.ViewMapping(resourceId = R.id.content_item_row_progress_indicator)
	LinearLayout progressIndicator;

	@Annotations.ViewMapping(resourceId = R.id.content_item_row_image)
	ProgressImageView image;

}
