/*
 * Binds video navigation text entries to rows of the menu row layout, showing only the title and
 * keeping a holder in each row's tag for reuse.
 */
package de.meldalio.android.epg.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import de.meldalio.android.epg.R;
import de.meldalio.android.epg.viewmodel.VideoNavigationTextEntryViewModel;

import java.util.List;

public class VideoNavigationTextEntryAdapter extends ArrayAdapter<VideoNavigationTextEntryViewModel>{
	private LayoutInflater inflater;

	public VideoNavigationTextEntryAdapter(Activity context, List<VideoNavigationTextEntryViewModel> objects) {
		super(context, R.layout.listview_row_menu, objects);
		this.inflater = context.getLayoutInflater();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		VideoNavigationTextEntryViewModel item = getItem(position);

		VideoNavigationTextItemViewHolder itemHolder;

		// A new row builds its holder once and stores it as the tag. A recycled row is expected to
		// come from this adapter, so its tag casts to this holder type.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_row_menu, null);
			itemHolder = new VideoNavigationTextItemViewHolder(convertView);
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (VideoNavigationTextItemViewHolder) convertView.getTag();
		}

		// The title is bound only if the holder found the view.
		if (itemHolder.title != null) {
			itemHolder.title.setText(item.getTitle());
		}

		return convertView;
	}
}
