/*
 * Builds the cells of a channel bar. A cell loads the channel image only when the item is a
 * ChannelViewModel. The cell whose position equals selectedChannel gets the selected background.
 * The first and last cells show a left or right end piece. Selection is changed from outside
 * through setSelectedChannel.
 */
package de.meldalio.android.epg.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import de.meldalio.android.epg.R;
import de.meldalio.android.epg.view.ProgressImageView;
import de.meldalio.android.epg.viewmodel.ChannelViewModel;
import de.meldalio.epg.frontend.model.abstracts.ChannelAbstract;

import java.util.List;

public class ChannelBarAdapter extends ArrayAdapter<ChannelAbstract> {
	private LayoutInflater inflater;

	/**
	 * Compared with the list position, not with a channel id. It starts at 0, so the first cell
	 * shows as selected until changed.
	 */
	private long selectedChannel = 0;

	public ChannelBarAdapter(Activity context, List<ChannelAbstract> channels) {
		super(context, R.layout.gallery_channel_item, channels);
		this.inflater = context.getLayoutInflater();
	}

	public void setSelectedChannel(long position) {
		selectedChannel = position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.gallery_channel_item, null);
			}
			ProgressImageView image = (ProgressImageView) convertView.findViewById(R.id.gallery_channel_item_image);

			ImageView backgroundLeft = (ImageView) convertView.findViewById(R.id.gallery_channel_item_background_left);
			ImageView background = (ImageView) convertView.findViewById(R.id.gallery_channel_item_background);
			ImageView backgroundRight = (ImageView) convertView.findViewById(R.id.gallery_channel_item_background_right);

			if (getItem(position) instanceof ChannelViewModel) {
				image.loadImage(((ChannelViewModel) getItem(position)).getScalingServerGalleryImageUrl(),
						((ChannelViewModel) getItem(position)).getLargeDefaultImageResourceId());
			}

			// The normal background is set every time because a recycled view may still carry the
			// selected one.
			background.setBackgroundResource(R.drawable.channelbar_item);
			if (selectedChannel == position) {
				background.setBackgroundResource(R.drawable.channelbar_item_selected);
			}

			// With a single item, position 0 takes the first branch, so only the left piece shows.
			if (position == 0) {
				backgroundLeft.setVisibility(View.VISIBLE);
				backgroundRight.setVisibility(View.GONE);
			} else if (position == getCount() - 1) {
				backgroundLeft.setVisibility(View.GONE);
				backgroundRight.setVisibility(View.VISIBLE);
			} else {
				backgroundLeft.setVisibility(View.GONE);
				backgroundRight.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			// Any exception while binding is only printed, and the view is returned as far as it
			// got.
			e.printStackTrace();
		}
		return convertView;
	}
}
