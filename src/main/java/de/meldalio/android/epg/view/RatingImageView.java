/*
 * Shows a rating as a level of the rating_stars drawable, or hides the view entirely when the
 * rating type is null or empty.
 */
package de.meldalio.android.epg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import de.meldalio.StringUtils;
import de.meldalio.android.epg.R;

/**
 * Shows a community rating of 0 to 5 stars as a bar of that length; hidden without a rating type.
 */
public class RatingImageView extends ImageView
{
	public RatingImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setRating(String ratingType, double ratingValue)
	{
		if (StringUtils.IsNullOrEmpty(ratingType))
		{
			setVisibility(GONE);
			return;
		}
		setImageResource(R.drawable.rating_stars);
		// Clamps to 0..5, rounds, and scales to the drawable level range 0..10000: 3.6 becomes 4
		// and level 8000, while 7 clamps to 5 and level 10000.
		setImageLevel((int) Math.round(Math.max(0, Math.min(5, ratingValue))) * 2000);
		setVisibility(VISIBLE);
	}
}
