/*
 * Lists channel lists with their counts. When the first list has channels, each row also gets a
 * check box that chooses between the first list, used as favourites, and the second. The checked
 * state is read from ServiceClientContextAuthentication and written through ApplicationClient. The
 * whole list is then redrawn so the other row's box follows. disableOnCheckedChangeListener keeps
 * the code's own setChecked calls from writing the setting.
 */
package de.meldalio.android.epg.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import de.meldalio.android.epg.R;
import de.meldalio.android.epg.viewmodel.ChannelListsViewModel;
import de.meldalio.epg.backend.ServiceClientContextAuthentication;
import de.meldalio.epg.frontend.ApplicationClient;
import de.meldalio.util.Log.Logger;

import java.util.List;

public class ChannelListsMenuAdapter extends BaseAdapter {
	private static final String TAG = ChannelListsMenuAdapter.class.getName();

	private List<ChannelListsViewModel> mAdatperEntries;
	/**
	 * True only around setChecked in getView. The listener from the row's previous binding may
	 * still be attached then, and must not change the setting.
	 */
	private boolean disableOnCheckedChangeListener = false;
	private LayoutInflater inflater;

	public ChannelListsMenuAdapter(Activity activity, List<ChannelListsViewModel> adatperEntries) {
		mAdatperEntries = adatperEntries;
		inflater = activity.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return mAdatperEntries.size();
	}

	@Override
	public Object getItem(int position) {
		return mAdatperEntries.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids do not tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_row_channellist, null);
		}

		final TextView tbTitle = (TextView) convertView.findViewById(R.id.listview_row_channellist_title);
		final TextView tbCount = (TextView) convertView.findViewById(R.id.row_checkable_count);
		final CheckBox cbMarked = (CheckBox) convertView.findViewById(R.id.listview_row_channellist_is_marked);
		ChannelListsViewModel channelListEntry = mAdatperEntries.get(position);
		tbTitle.setText(channelListEntry.getTitle());
		// Negative counts get no count text.
		if (channelListEntry.getCount() >= 0) {
			tbCount.setText("(" + String.valueOf(channelListEntry.getCount()) + ")");
		}

		// Each row looks at the first entry's count. With no channels there, no check boxes are
		// shown at all.
		int countFavourites = ((ChannelListsViewModel) getItem(0)).getCount();
		if (countFavourites == 0) {
			// nur normale Liste, kein Favoriten
			cbMarked.setVisibility(View.GONE);
		} else {
			cbMarked.setVisibility(View.VISIBLE);
			disableOnCheckedChangeListener = true;
			boolean useFavourites = ServiceClientContextAuthentication.instance.getUseFavouriteChannels();
			// If useFavourites is true, row 0 is checked and row 1 is cleared; if false, row 1 is
			// checked. Rows 2 and later are always unchecked.
			cbMarked.setChecked((position == 0 && useFavourites) || (position == 1 && !useFavourites));
			disableOnCheckedChangeListener = false;
			cbMarked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					Logger.instance.d(TAG, "onCheckedChanged on position " + position + " to " + isChecked);
					if (!disableOnCheckedChangeListener) {
						// Checking row 0 writes true and unchecking it writes false. Checking row
						// 1 writes false and unchecking it writes true. Toggling any later row
						// writes false.
						ApplicationClient.setUseFavouriteChannels((position == 0 && isChecked) || (position == 1 && !isChecked));
						// Redraws every row so both boxes reflect the new setting.
						ChannelListsMenuAdapter.this.notifyDataSetChanged();
					}
				}
			});
		}

		return convertView;
	}

}
