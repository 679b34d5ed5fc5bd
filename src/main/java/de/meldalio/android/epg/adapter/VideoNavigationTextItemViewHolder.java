/*
 * Holds the title TextView of a text navigation row, filled by ViewInjector from the row view
 * using the resource id in its ViewMapping annotation.
 */
package de.meldalio.android.epg.adapter;

import android.view.View;
import android.widget.TextView;

import de.meldalio.android.epg.R;
import de.meldalio.android.epg.activity.ViewInjector;
import de.meldalio.android.epg.annotations.Annotations;

public class VideoNavigationTextItemViewHolder {

	@Annotations.ViewMapping(resourceId = R.id.row_menu_title)
	TextView title;

	public VideoNavigationTextItemViewHolder(View view) {
		ViewInjector.injectView(this, view);
	}
}
