/*
 * Binds menu item view models to list rows inflated from a layout chosen by the caller. Each row's
 * child views are cached in a holder stored as the row's tag, so recycled rows skip the lookups.
 */
package de.meldalio.android.epg.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import de.meldalio.StringUtils;
import de.meldalio.android.epg.viewmodel.MenuItemViewModel;

import java.util.List;

public class MenuItemAdapter extends ArrayAdapter<MenuItemViewModel> {
	private LayoutInflater inflater;
	private int layoutId;

	public MenuItemAdapter(Activity context, int layoutId, List<MenuItemViewModel> objects) {
		super(context, layoutId, objects);
		// The inflater comes from the activity, and layoutId is kept so getView inflates new rows
		// from the same layout that was passed to the superclass.
		this.inflater = context.getLayoutInflater();
		this.layoutId = layoutId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MenuItemViewModel item = getItem(position);

		MenuItemViewHolder itemHolder;

		if (convertView == null) {
			convertView = inflater.inflate(layoutId, null);
			itemHolder = new MenuItemViewHolder(convertView);
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (MenuItemViewHolder) convertView.getTag();
		}

		// Either child view may be missing from the chosen layout, so each one is bound only if
		// the holder found it. An empty description is set to GONE so it takes no space in the
		// row.
		if (itemHolder.description != null) {
			itemHolder.description.setText(item.getDescription());
			itemHolder.description.setVisibility(StringUtils.IsNullOrEmpty(item.getDescription()) ? View.GONE : View.VISIBLE);
		}
		if (itemHolder.title != null) {
			// The title is a string resource id, so setText(int) looks up the string rather than
			// printing the number.
			itemHolder.title.setText(item.getTitleResourceId());
		}

		return convertView;
	}
}
