/*
 * Backs an expandable list of channel groups in which the user picks channels. The selection is a
 * list of channel ids seeded from userChannels. OnHandleItemClick toggles one id, keeping at least
 * one and at most MAX_CHANNELS, reports the outcome and redraws. Group rows show selected/total
 * counts and child rows show a tick for selected channels. hasChanges compares the current
 * selection with a copy taken in the constructor.
 */
package de.meldalio.android.epg.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.meldalio.android.epg.R;
import de.meldalio.android.epg.activity.ViewInjector;
import de.meldalio.android.epg.activity.settings.ChooseChannelResult;
import de.meldalio.android.epg.annotations.Annotations;
import de.meldalio.android.epg.view.ProgressImageView;
import de.meldalio.epg.frontend.model.abstracts.ChannelAbstract;
import de.meldalio.epg.frontend.model.abstracts.ChannelAbstractList;
import de.meldalio.epg.frontend.model.abstracts.ChannelGroupAbstract;

import java.util.ArrayList;
import java.util.List;

public class ChooseChannelsAdapter extends BaseExpandableListAdapter {
	/**
	 * Upper limit on selected channels, enforced in OnHandleItemClick.
	 */
	private final int MAX_CHANNELS = 50;

	private LayoutInflater mInflater;
	private List<ChannelGroupAbstract> mAdapterData;
	private List<String> mUserChannelIds;
	/**
	 * Filled once in the constructor and not changed afterwards, so it always holds the starting
	 * selection.
	 */
	private List<String> mOriginalChannelConfig;

	public ChooseChannelsAdapter(Activity context, List<ChannelGroupAbstract> allChannelsGrouped, ChannelAbstractList userChannels) {
		mInflater = context.getLayoutInflater();
		mAdapterData = allChannelsGrouped;

		mUserChannelIds = new ArrayList<String>();
		for (ChannelAbstract userChannel : userChannels) {
			mUserChannelIds.add(userChannel.getChannelId());
		}

		mOriginalChannelConfig = new ArrayList<String>();
		mOriginalChannelConfig.addAll(mUserChannelIds);
	}

	public boolean hasChanges() {
		// Sizes are compared first, then contents regardless of order. Original [a,b] against
		// [a,c] has equal sizes but containsAll fails, so the result is true. Removing b and
		// adding it back gives [a,b] again and false.
		return mUserChannelIds.size() != mOriginalChannelConfig.size() || !mUserChannelIds.containsAll(mOriginalChannelConfig);
	}

	/**
	 * A rejected click leaves the selection and the views unchanged and reports RemoveFailed or
	 * AddFailed.
	 */
	public ChooseChannelResult OnHandleItemClick(ChannelAbstract item) {
		ChooseChannelResult result;
		if (mUserChannelIds.contains(item.getChannelId())) {
			// The last selected channel cannot be removed: with a size of 1 the result is
			// RemoveFailed.
			if (mUserChannelIds.size() > 1) {
				// The String argument calls remove(Object), which deletes the first equal id
				// rather than an index.
				mUserChannelIds.remove(item.getChannelId());
				notifyDataSetChanged();
				result = ChooseChannelResult.Removed;
			} else {
				result = ChooseChannelResult.RemoveFailed;
			}
		} else {
			// With 49 ids the add succeeds and the count reaches 50. With 50 the result is
			// AddFailed.
			if (mUserChannelIds.size() < MAX_CHANNELS) {
				mUserChannelIds.add(item.getChannelId());
				notifyDataSetChanged();
				result = ChooseChannelResult.Added;
			} else {
				result = ChooseChannelResult.AddFailed;
			}
		}
		return result;
	}

	public List<String> getAllSelectedItems() {
		// Returns the live list, so a caller's changes alter the adapter's selection.
		return mUserChannelIds;
	}

	public ChannelAbstract getChild(int groupPosition, int childPosition) {
		return mAdapterData.get(groupPosition).getChannels().get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		// The id is built from group and child positions, which matches hasStableIds returning
		// false.
		return getCombinedChildId(groupPosition, childPosition);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder;
		// The row's views are looked up once, when it is first inflated, and the holder is kept in
		// the tag for recycled rows.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listview_row_channelselection_child, null);
			holder = new ChildViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}

		ChannelAbstract item = getChild(groupPosition, childPosition);
		holder.ivChannelLogo.loadImage(item.getImageUrl(), R.drawable.default_image_tv_small);
		holder.tvChannelName.setText(item.getName());
		// The tick follows membership of the id in the selection, checked anew on each bind.
		if (mUserChannelIds.contains(item.getChannelId())) {
			holder.ivChecked.setVisibility(View.VISIBLE);
		} else {
			holder.ivChecked.setVisibility(View.GONE);
		}

		return convertView;
	}

	public int getChildrenCount(int groupPosition) {
		return mAdapterData.get(groupPosition).getChannels().size();
	}

	public ChannelGroupAbstract getGroup(int groupPosition) {
		return mAdapterData.get(groupPosition);
	}

	public int getGroupCount() {
		return mAdapterData.size();
	}

	public long getGroupId(int groupPosition) {
		return getCombinedGroupId(groupPosition);
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		if (convertView == null) {
			// Passing parent with false applies the parent's layout parameters without attaching
			// the row.
			convertView = mInflater.inflate(R.layout.listview_row_channelselection_group, parent, false);
			holder = new GroupViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}

		if (isExpanded) {
			holder.iv.setImageResource(R.drawable.list_dropdown_open);
		} else {
			holder.iv.setImageResource(R.drawable.list_dropdown_close);
		}
		holder.tvGroup.setText(getGroup(groupPosition).getName());

		// Counted on every draw. A group of 10 channels with 3 selected shows "(3/10)".
		int childItemCount = getChildrenCount(groupPosition);
		int selectedItemCount = 0;
		for (int i = 0; i < childItemCount; i++) {
			ChannelAbstract channel = getChild(groupPosition, i);
			if (mUserChannelIds.contains(channel.getChannelId()))
				selectedItemCount++;
		}
		holder.tvCount.setText("(" + selectedItemCount + "/" + childItemCount + ")");
		return convertView;
	}

	public boolean hasStableIds() {
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Its fields are filled by ViewInjector.injectView from the ViewMapping ids in the row view.
	 */
	private class GroupViewHolder {
		@Annotations.ViewMapping(resourceId = R.id.channelSelection_group_image)
		ImageView iv;
		@Annotations.ViewMapping(resourceId = R.id.channelSelection_group_name)
		TextView tvGroup;
		@Annotations.ViewMapping(resourceId = R.id.channelSelection_group_count)
		TextView tvCount;

		public GroupViewHolder(View view) {
			ViewInjector.injectView(this, view);
		}
	}

	private class ChildViewHolder {
		@Annotations.ViewMapping(resourceId = R.id.channelSelection_row_child_image)
		ProgressImageView ivChannelLogo;
		@Annotations.ViewMapping(resourceId = R.id.channelSelection_row_child_channelGroupName)
		TextView tvChannelName;
		@Annotations.ViewMapping(resourceId = R.id.channelSelection_row_child_checked)
		ImageView ivChecked;

		public ChildViewHolder(View view) {
			ViewInjector.injectView(this, view);
		}
	}
}
