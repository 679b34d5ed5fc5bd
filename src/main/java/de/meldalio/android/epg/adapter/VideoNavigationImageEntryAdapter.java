/*
 * Fills grid cells for video navigation entries, each showing an image and a title from its view
 * model, and reuses a recycled cell when the grid passes one in.
 */
package de.meldalio.android.epg.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.meldalio.android.epg.R;
import de.meldalio.android.epg.view.ProgressImageView;
import de.meldalio.android.epg.viewmodel.VideoNavigationImageEntryViewModel;

import java.util.List;

public class VideoNavigationImageEntryAdapter extends ArrayAdapter<VideoNavigationImageEntryViewModel> {
	private LayoutInflater inflater;

    public VideoNavigationImageEntryAdapter(Activity context, List<VideoNavigationImageEntryViewModel> discoveryItems) {
		// The same grid layout id is given to the superclass and inflated again in getView.
		super(context, R.layout.gridview_item_videoloaddiscovery, discoveryItems);
		this.inflater = context.getLayoutInflater();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled cells carry no holder, so both child views are looked up again on every call.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gridview_item_videoloaddiscovery, null);
		}

		VideoNavigationImageEntryViewModel videoNavigationEntry = getItem(position);

		ProgressImageView discoveryImageView = (ProgressImageView) convertView.findViewById(R.id.discovery_item_image);
		// The image is loaded on every bind, so a recycled cell shows the new entry's image; the
		// large video default drawable is passed with the URL.
		discoveryImageView.loadImage(videoNavigationEntry.getImageUrl(), R.drawable.default_image_vod_large);
		
		TextView titleView = (TextView) convertView.findViewById(R.id.discovery_item_name);
		titleView.setText(videoNavigationEntry.getTitle());

		return convertView;
	}
}
