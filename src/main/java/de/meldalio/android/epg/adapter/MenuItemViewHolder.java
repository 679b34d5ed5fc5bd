/*
 * Holds a menu row's title and description TextViews, which ViewInjector fills from the row view
 * using the resource id in each field's ViewMapping annotation.
 */
package de.meldalio.android.epg.adapter;

import android.view.View;
import android.widget.TextView;

import de.meldalio.android.epg.R;
import de.meldalio.android.epg.activity.ViewInjector;
import de.meldalio.android.epg.annotations.Annotations;

public class MenuItemViewHolder {

	@Annotations.ViewMapping(resourceId = R.id.row_menu_title)
	TextView title;

	@Annotations.ViewMapping(resourceId = R.id.row_menu_description)
	TextView description;

	public MenuItemViewHolder(View view) {
		ViewInjector.injectView(this, view);
	}
}
