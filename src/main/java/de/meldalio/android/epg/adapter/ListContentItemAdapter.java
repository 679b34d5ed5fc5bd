/*
 * Backs an Android ExpandableListView with content items shown in captioned groups. Items live in
 * a flat contentItemList. Sort reorders that list and then regroups it. Group derives
 * groupedContentItemList, a list of caption/children tuples, from the flat list using either the
 * last sort option or an explicit sort field, and the group and child accessors read only this
 * grouped list. Alternatively, initializeGroups builds empty or placeholder groups up front, and
 * initializeGroup then fills them one at a time. None of the mutators calls notifyDataSetChanged,
 * so callers must do that after changing data or edit mode.
 */
package de.meldalio.android.epg.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.meldalio.CollectionsUtils;
import de.meldalio.HandlerExecutorService;
import de.meldalio.ItemComparator;
import de.meldalio.ItemComparatorCallback;
import de.meldalio.ItemKeyCallback;
import de.meldalio.StringUtils;
import de.meldalio.Tuple;
import de.meldalio.android.epg.R;
import de.meldalio.android.epg.viewmodel.IAndroidFrontendExtensions;
import de.meldalio.android.epg.viewmodel.ListContentItemViewModel;
import de.meldalio.android.epg.viewmodel.SortingOptions;
import de.meldalio.epg.backend.model.SearchContext;
import de.meldalio.epg.frontend.model.abstracts.ListContentItemAbstract;
import de.meldalio.util.Log.Logger;
import de.meldalio.util.concurrent.Task;
import de.meldalio.util.concurrent.TaskFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

public class ListContentItemAdapter extends BaseExpandableListAdapter {

	private final static String TAG = ListContentItemAdapter.class.getName();

	private int headerLayoutResourceId, itemLayoutResourceId;
	/**
	 * Flat list of every loaded item in sort order; the checked-state helpers, getChildrenCount()
	 * and the group rebuilds read it, but the expandable-list position callbacks never do.
	 */
	private List<ListContentItemAbstract> contentItemList;
	/**
	 * One tuple per visible group: left is the header, right the children shown under it. getGroup
	 * and getChild index into it by position, so it must be rebuilt or cleared whenever
	 * contentItemList changes shape.
	 */
	private List<Tuple<ListContentItemAdapterGroup, List<ListContentItemAbstract>>> groupedContentItemList;
	private LayoutInflater inflater;

	public ListContentItemAdapter(Activity context, int headerLayoutResourceId, int itemLayoutResourceId) {
		this.headerLayoutResourceId = headerLayoutResourceId;
		this.itemLayoutResourceId = itemLayoutResourceId;

		inflater = context.getLayoutInflater();
		contentItemList = new ArrayList<ListContentItemAbstract>();
		groupedContentItemList = new ArrayList<Tuple<ListContentItemAdapterGroup, List<ListContentItemAbstract>>>();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * Schedules notifyDataSetChanged as a task on a HandlerExecutorService and returns that task,
	 * so a caller can wait on it or chain work after it.
	 */
	public Task<Void> notifyDataSetChangedAsync() {
		return TaskFactory.startNew(new Callable<Void>() {

			@Override
			public Void call() throws Exception {
				ListContentItemAdapter.this.notifyDataSetChanged();
				return null;
			}

		}, new HandlerExecutorService());
	}

	/**
	 * Returns the live list, not a copy; changes made through it are not reflected in the groups
	 * until the next sort or group call.
	 */
	public List<ListContentItemAbstract> getItems() {
		return contentItemList;
	}

	/**
	 * Appends and regroups with the last sort option but does not re-sort, so new items keep their
	 * arrival order at the end of the flat list.
	 */
	public void addComplete(List<? extends ListContentItemAbstract> items) {
		contentItemList.addAll(items);
		group();
	}

	/**
	 * Empties both lists without notifying the view; the sort option, sort direction and edit mode
	 * are kept.
	 */
	public void clear() {
		contentItemList.clear();
		groupedContentItemList.clear();
	}

	public List<ListContentItemAbstract> getCheckedChildren() {
		List<ListContentItemAbstract> checkedList = new ArrayList<ListContentItemAbstract>();

		for (ListContentItemAbstract item : contentItemList) {
			if (item.isChecked()) {
				checkedList.add(item);
			}
		}

		return checkedList;
	}

	@Override
	public Object getChild(
			int groupPosition, int childPosition) {
		// Positions index the grouped list, so they are valid only for the grouping that was
		// current when the view asked.
		return groupedContentItemList.get(groupPosition).right
				.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are built from the group and child positions, so an item's id changes whenever
		// regrouping moves it.
		return getCombinedChildId(groupPosition, childPosition);
	}

	/**
	 * Counts only the flat list, so progress placeholders added by initializeGroups are not
	 * included.
	 */
	public int getChildrenCount() {
		return contentItemList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groupedContentItemList.get(groupPosition).right.size();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final ListContentItemAbstract item = (ListContentItemAbstract) getChild(groupPosition, childPosition);

		ListContentItemViewHolder itemHolder;

		// Standard row recycling: a new row is inflated and its holder is stored as the tag, while
		// a recycled row reuses its holder. Every field below must therefore be set on both paths,
		// or a row would keep the previous item's values.
		if (convertView == null) {
			convertView = inflater.inflate(itemLayoutResourceId, null);
			itemHolder = new ListContentItemViewHolder(convertView);
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (ListContentItemViewHolder) convertView.getTag();
		}

		// Each holder field is null-checked because a row layout may omit that view; an empty or
		// null title falls back to a string resource.
		if (itemHolder.title != null) {
			if (item.getTitle() == null || item.getTitle().length() == 0) {
				itemHolder.title.setText(R.string.listcontentitem_fallbackback_title);
			} else {
				itemHolder.title.setText(item.getTitle());
			}
		}

		if (itemHolder.subtitle != null) {
			if (!StringUtils.IsNullOrEmpty(item.getSubtitle())) {
				itemHolder.subtitle.setText(item.getSubtitle());
				itemHolder.subtitle.setVisibility(View.VISIBLE);
			} else {
				itemHolder.subtitle.setVisibility(View.GONE);
			}
		}

		if (itemHolder.metadataFirstLine != null) {
			itemHolder.metadataFirstLine.setText(item.getFirstMetaDataLine());
		}

		if (itemHolder.metadataSecondLine != null) {
			itemHolder.metadataSecondLine.setText(item.getSecondMetaDataLine());
		}

		if (itemHolder.startTime != null) {
			// Formats the start time as 24-hour HH:mm in the default locale, e.g. 20:15; a null
			// time sets empty text so a recycled row does not keep the old time.
			if (item.getStartTime() != null)
				itemHolder.startTime.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(item
						.getStartTime()));
			else
				itemHolder.startTime.setText("");
		}

		if (itemHolder.category != null) {
			itemHolder.category.setText(item.getCategory());
		}

		if (itemHolder.rating != null) {
			itemHolder.rating.setRating(item.getRatingType(), item.getRatingValue());
		}

		if (itemHolder.iconConflictedRecording != null) {
			itemHolder.iconConflictedRecording.setVisibility(item.isConflictedRecording() ? View.VISIBLE : View.GONE);
		}

		if (itemHolder.iconSeriesRecording != null) {
			itemHolder.iconSeriesRecording.setVisibility(item.isSeriesRecording() ? View.VISIBLE : View.GONE);
		}

		if (itemHolder.iconSingleRecording != null) {
			itemHolder.iconSingleRecording.setVisibility(item.isSingleRecording() ? View.VISIBLE : View.GONE);

		}

		if (itemHolder.iconWatchlist != null) {
			// The watchlist icon appears only when none of the three recording icons does; for
			// example, a watchlisted item with a series recording shows just the series icon.
			boolean showWatchlistIcon = (item.isOnWatchlist() && !item.isConflictedRecording()
					&& !item.isSeriesRecording() && !item.isSingleRecording());
			itemHolder.iconWatchlist.setVisibility(showWatchlistIcon ? View.VISIBLE : View.GONE);
		}

		if (itemHolder.checkBox != null) {
			// The checkbox is visible only in edit mode, but its checked state is synced from the
			// item on every bind.
			itemHolder.checkBox.setVisibility(isEditModeIsActive() ? View.VISIBLE : View.GONE);
			itemHolder.checkBox.setChecked(item.isChecked());
		}

		// Images and the placeholder layout swap are bound only for items that implement
		// IAndroidFrontendExtensions.
		if (item instanceof IAndroidFrontendExtensions) {
			IAndroidFrontendExtensions frontendExtensions = (IAndroidFrontendExtensions) item;

			if (itemHolder.channelImage != null) {
				itemHolder.channelImage.loadImage(frontendExtensions.getScalingServerChannelImageUrl(),
						frontendExtensions.getSmallDefaultImageResourceId());
			}

			if (itemHolder.image != null) {
				itemHolder.image.loadImage(frontendExtensions.getScalingServerImageUrl(),
						frontendExtensions.getSmallDefaultImageResourceId());
			}

			// A placeholder item hides the content area and shows the progress indicator layout
			// instead; the swap is done only when the row has both views.
			if (itemHolder.contentArea != null && itemHolder.progressIndicator != null) {
				itemHolder.contentArea
						.setVisibility(frontendExtensions.getDisplayAsProgressIndicator() ? View.GONE : View.VISIBLE);
				itemHolder.progressIndicator.setVisibility(frontendExtensions.getDisplayAsProgressIndicator() ? View.VISIBLE
						: View.GONE);
			}
		}

		return convertView;
	}

	@Override
	public ListContentItemAdapterGroup getGroup(int groupPosition) {
		return groupedContentItemList.get(groupPosition).left;
	}

	@Override
	public int getGroupCount() {
		return groupedContentItemList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return getCombinedGroupId(groupPosition);
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflates with the parent but does not attach, so the header gets layout params
			// suited to the parent.
			convertView = inflater.inflate(headerLayoutResourceId, parent, false);
		}

		// The expander image reflects the expanded state passed in, showing an open or closed
		// dropdown drawable.
		ImageView expanderImageView = (ImageView) convertView.findViewById(R.id.row_header_expander_image);
		if (expanderImageView != null) {
			if (isExpanded) {
				expanderImageView.setImageResource(R.drawable.list_dropdown_open);
			} else {
				expanderImageView.setImageResource(R.drawable.list_dropdown_close);
			}
		}

		TextView groupTitle = (TextView) convertView.findViewById(R.id.row_header_text);
		if (groupTitle != null) {
			// A trailing "_" marks a "from" price group
			String groupName = getGroup(groupPosition).getCaption();
			// Decodes the price key built in group, so "50_" is shown as "ab 50"; replace removes
			// every underscore, not only the trailing one.
			if (groupName.endsWith("_"))
				groupName = "ab " + groupName.replace("_", "");
			groupTitle.setText(groupName);
		}

		return convertView;
	}

	/**
	 * Regroups by an explicit search sort field, matched case-insensitively, without sorting and
	 * without changing lastSortingOption. An unknown field leaves the current grouping in place.
	 * Only this variant handles the score field, which puts every item into one group.
	 */
	public void group(String groupField) {
		Logger.instance.d(TAG, "Enter group");

		if (groupField.equalsIgnoreCase(SearchContext.SearchSortFieldVodPrice)) {
			// Create Groups by string "ab 50"
			groupedContentItemList = CollectionsUtils.group(contentItemList,
					new ItemKeyCallback<ListContentItemAbstract, ListContentItemAdapterGroup>() {

						@Override
						public ListContentItemAdapterGroup convert(ListContentItemAbstract value) {
							// Turns "ab 50" into the key "50_", so from-prices and exact prices
							// such as "50" fall into different groups; getGroupView restores the
							// "ab " prefix for display.
							return new ListContentItemAdapterGroup(value.getPrice().contains("ab ") ? value.getPrice()
									.replace("ab ", "") + "_" : value.getPrice());
						}

					});
		} else if (groupField.equalsIgnoreCase(SearchContext.SearchSortFieldCommunityRating)) {
			// Create Group by string "x Sterne"
			groupedContentItemList = CollectionsUtils.group(contentItemList,
					new ItemKeyCallback<ListContentItemAbstract, ListContentItemAdapterGroup>() {

						@Override
						public ListContentItemAdapterGroup convert(ListContentItemAbstract value) {
							// Rounds to the nearest whole star, e.g. a rating of 3.6 gives "4
							// Sterne" and 3.4 gives "3 Sterne".
							return new ListContentItemAdapterGroup(Math.round(value.getRatingValue()) + " Sterne");
						}

					});
		} else if (groupField.equalsIgnoreCase(SearchContext.SearchSortFieldTitle)) {
			// Create Group by first character
			groupedContentItemList = CollectionsUtils.group(contentItemList,
					new ItemKeyCallback<ListContentItemAbstract, ListContentItemAdapterGroup>() {

						@Override
						public ListContentItemAdapterGroup convert(ListContentItemAbstract value) {

							String title = value.getTitle();
							// A null or empty title becomes a space so that substring(0, 1) has a
							// character to take; e.g. "apple" yields "A" before normalizeString.
							if (title == null || title.length() == 0)
								title = " ";

							return new ListContentItemAdapterGroup(StringUtils.normalizeString(title
									.substring(0, 1).toUpperCase(Locale.getDefault())));
						}

					});
		} else if (groupField.equalsIgnoreCase(SearchContext.SearchSortFieldYear)) {
			// Create Group by set year
			groupedContentItemList = CollectionsUtils.group(contentItemList,
					new ItemKeyCallback<ListContentItemAbstract, ListContentItemAdapterGroup>() {

						@Override
						public ListContentItemAdapterGroup convert(ListContentItemAbstract value) {
							return new ListContentItemAdapterGroup(value.getYear());
						}

					});
		} else if (groupField.equalsIgnoreCase(SearchContext.SearchSortFieldStart)) {
			// Create Group by start date, format: "E dd.MM.yy"
			groupedContentItemList = CollectionsUtils.group(contentItemList,
					new ItemKeyCallback<ListContentItemAbstract, ListContentItemAdapterGroup>() {

						@Override
						public ListContentItemAdapterGroup convert(ListContentItemAbstract value) {
							return new ListContentItemAdapterGroup(new SimpleDateFormat("E dd.MM.yy",
									Locale.getDefault()).format(value.getStartTime()));
						}

					});
		} else if (groupField.equalsIgnoreCase(SearchContext.SearchSortFieldChannel)) {
			// Create Group by ChannelName
			groupedContentItemList = CollectionsUtils.group(contentItemList,
					new ItemKeyCallback<ListContentItemAbstract, ListContentItemAdapterGroup>() {

						@Override
						public ListContentItemAdapterGroup convert(ListContentItemAbstract value) {
							return new ListContentItemAdapterGroup(value.getChannelName());
						}

					});
		}else if (groupField.equalsIgnoreCase(SearchContext.SearchSortFieldScore)) {
			// Put all items into a single search result group
			groupedContentItemList = CollectionsUtils.group(contentItemList,
					new ItemKeyCallback<ListContentItemAbstract, ListContentItemAdapterGroup>() {

						@Override
						public ListContentItemAdapterGroup convert(ListContentItemAbstract value) {
							return new ListContentItemAdapterGroup("Suchergebnis");
						}

					});
		}

		Logger.instance.d(TAG, "Leave group");
	}

	/**
	 * Set by sort(SortingOptions) and read by group(). It stays Undefined until the first sort.
	 * group() has no case for Undefined, so for that value it leaves the grouped list unchanged.
	 */
	private SortingOptions lastSortingOption = SortingOptions.Undefined;

	/**
	 * Rebuilds the groups from the flat list using lastSortingOption; called after every sort, add
	 * and full initialization so the grouping follows the current sort field.
	 */
	private void group() {
		Logger.instance.d(TAG, "Enter group");

		switch (lastSortingOption) {
		case PRICE:
			// Create Groups by string "ab 50"
			groupedContentItemList = CollectionsUtils.group(contentItemList,
					new ItemKeyCallback<ListContentItemAbstract, ListContentItemAdapterGroup>() {

						@Override
						public ListContentItemAdapterGroup convert(ListContentItemAbstract value) {
							// Builds the same price key as group(String); getGroupView's decoding
							// depends on the "_" suffix, so both places must change together.
							return new ListContentItemAdapterGroup(value.getPrice().contains("ab ") ? value.getPrice()
									.replace("ab ", "") + "_" : value.getPrice());
						}

					});
			break;
		case RATING:
			// Create Group by string "x Sterne"
			groupedContentItemList = CollectionsUtils.group(contentItemList,
					new ItemKeyCallback<ListContentItemAbstract, ListContentItemAdapterGroup>() {

						@Override
						public ListContentItemAdapterGroup convert(ListContentItemAbstract value) {
							return new ListContentItemAdapterGroup(Math.round(value.getRatingValue()) + " Sterne");
						}

					});
			break;
		case TITLE:
			// Create Group by first character
			groupedContentItemList = CollectionsUtils.group(contentItemList,
					new ItemKeyCallback<ListContentItemAbstract, ListContentItemAdapterGroup>() {

						@Override
						public ListContentItemAdapterGroup convert(ListContentItemAbstract value) {

							String title = value.getTitle();
							if (title == null || title.length() == 0)
								title = " ";

							return new ListContentItemAdapterGroup(StringUtils.normalizeString(title.substring(0, 1)
									.toUpperCase(Locale.getDefault())));
						}

					});
			break;
		case YEAR:
			// Create Group by set year
			groupedContentItemList = CollectionsUtils.group(contentItemList,
					new ItemKeyCallback<ListContentItemAbstract, ListContentItemAdapterGroup>() {

						@Override
						public ListContentItemAdapterGroup convert(ListContentItemAbstract value) {
							return new ListContentItemAdapterGroup(value.getYear());
						}

					});
			break;
		case DATE:
			// Create Group by start date, format: "E dd.MM.yy"
			groupedContentItemList = CollectionsUtils.group(contentItemList,
					new ItemKeyCallback<ListContentItemAbstract, ListContentItemAdapterGroup>() {

						@Override
						public ListContentItemAdapterGroup convert(ListContentItemAbstract value) {
							return new ListContentItemAdapterGroup(new SimpleDateFormat("E dd.MM.yy",
									Locale.getDefault()).format(value.getStartTime()));
						}

					});
			break;
		case CHANNEL:
			// Create Group by ChannelName
			groupedContentItemList = CollectionsUtils.group(contentItemList,
					new ItemKeyCallback<ListContentItemAbstract, ListContentItemAdapterGroup>() {

						@Override
						public ListContentItemAdapterGroup convert(ListContentItemAbstract value) {
							return new ListContentItemAdapterGroup(value.getChannelName());
						}

					});
			break;
		}

		Logger.instance.d(TAG, "Leave group");
	}

	public boolean hasCheckedChildren() {
		for (ListContentItemAbstract item : contentItemList) {
			if (item.isChecked()) {
				return true;
			}
		}

		return false;
	}

	public boolean hasChildren() {
		return contentItemList != null && contentItemList.size() > 0;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Replaces all content and then regroups with the last sort option; the new items are not
	 * sorted.
	 */
	public void initializeComplete(List<? extends ListContentItemAbstract> items) {
		clear();

		contentItemList.addAll(items);

		group();
	}

	/**
	 * Fills one group created by initializeGroups and replaces its placeholder. The items are also
	 * added to the flat list so the checked-state helpers see them, but no regrouping happens.
	 * groupPosition must be an existing group index.
	 */
	public void initializeGroup(int groupPosition, List<? extends ListContentItemAbstract> result) {
		contentItemList.addAll(result);
		groupedContentItemList.get(groupPosition).right.clear();
		groupedContentItemList.get(groupPosition).right.addAll(result);
	}

	/**
	 * Builds one group per caption before any content arrives. With useProgressIndicator, each
	 * group gets a single placeholder child that getChildView renders as a progress indicator.
	 * Placeholders live only in the grouped list, never in contentItemList.
	 */
	public void initializeGroups(List<ListContentItemAdapterGroup> groups, boolean useProgressIndicator) {
		clear();

		for (ListContentItemAdapterGroup caption : groups) {
			List<ListContentItemAbstract> groupContent = new ArrayList<ListContentItemAbstract>();

			if (useProgressIndicator) {
				// Placeholder item shown while the group content is loading
				ListContentItemAbstract progressIndicator = new ListContentItemViewModel();
				((IAndroidFrontendExtensions) progressIndicator).setDisplayAsProgressIndicator(useProgressIndicator);

				groupContent.add(progressIndicator);
			}

			groupedContentItemList.add(new Tuple<ListContentItemAdapterGroup, List<ListContentItemAbstract>>(caption,
					groupContent));
		}
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Affects only checkbox visibility in getChildView; the view must be refreshed after it
	 * changes.
	 */
	private boolean editModeIsActive = false;

	public boolean isEditModeIsActive() {
		return editModeIsActive;
	}

	/**
	 * Touches only flat-list items, so placeholder children are left unchanged.
	 */
	public void setCheckedAllChildren(boolean isChecked) {
		for (ListContentItemAbstract item : contentItemList) {
			item.setChecked(isChecked);
		}
	}

	public void setEditModeIsActive(boolean editModeIsActive) {
		this.editModeIsActive = editModeIsActive;
	}

	/**
	 * Holds the direction applied by the next sort(SortingOptions) call. That call flips the flag
	 * afterwards, so the flag then holds the opposite of the order just applied.
	 */
	private boolean isAscendingSorted = true;

	/**
	 * Re-sorts by the last option. With invertDirection true the stored flag is used as is, and
	 * because sort flips it afterwards, repeated calls alternate the order. With false the flag is
	 * flipped first, which repeats the previous direction. E.g. after sort(PRICE) sorts ascending,
	 * sort(true) gives descending and sort(false) then gives descending again.
	 */
	public void sort(boolean invertDirection) {
		if (!invertDirection)
			isAscendingSorted = !isAscendingSorted;

		sort(lastSortingOption);
	}

	public void sort(SortingOptions sortingOption) {
		Logger.instance.d(TAG, "Enter sort");

		// Switching to a different option resets the direction: ascending for price, title, date
		// and channel, and descending for every other option, including rating and year.
		if (!lastSortingOption.equals(sortingOption)) {
			switch (sortingOption) {
			case PRICE:
			case TITLE:
			case DATE:
			case CHANNEL:
				isAscendingSorted = true;
				break;
			case RATING:
				isAscendingSorted = false;
			default:
				isAscendingSorted = false;
				break;
			}
		}

		lastSortingOption = sortingOption;

		// Each case sorts the flat list ascending by a key taken from the item; Collections.sort
		// is stable, so equal keys keep their prior order. An option with no case leaves the order
		// as it is, but the reversal below still applies.
		switch (sortingOption) {
		case PRICE:
			Collections.sort(contentItemList, new ItemComparator(
					new ItemComparatorCallback<ListContentItemAbstract, Double>() {

						@Override
						public Double convert(ListContentItemAbstract item) {
							if (!StringUtils.IsNullOrEmpty(item.getPrice())) {
								// Strips "ab", the euro sign and spaces, then swaps the decimal
								// comma for a dot, e.g. "ab 12,99 €" becomes 12.99; an empty or
								// unparsable price sorts as 0.0.
								String priceValue = item.getPrice().replace("ab", "").replace("€", "").replace(" ", "")
										.replace(",", ".");
								try {
									return Double.parseDouble(priceValue);
								} catch (NumberFormatException ex) {
								}
							}

							return 0.0D;
						}

					}));
			break;
		case RATING:
			Collections.sort(contentItemList, new ItemComparator(
					new ItemComparatorCallback<ListContentItemAbstract, Double>() {

						@Override
						public Double convert(ListContentItemAbstract item) {
							return item.getRatingValue();
						}

					}));
			break;
		case TITLE:
			Collections.sort(contentItemList, new ItemComparator(
					new ItemComparatorCallback<ListContentItemAbstract, String>() {

						@Override
						public String convert(ListContentItemAbstract item) {
							// Titles are upper-cased in the default locale so that the title order
							// ignores case. A null title sorts as an empty one.
							return item.getTitle() == null ? "" : item.getTitle().toUpperCase(Locale.getDefault());
						}

					}));
			break;
		case YEAR:
			Collections.sort(contentItemList, new ItemComparator(
					new ItemComparatorCallback<ListContentItemAbstract, String>() {
	
						@Override
						public String convert(ListContentItemAbstract item) {
							return item.getYear();
						}
	
					}));
			break;
		case DATE:
			Collections.sort(contentItemList, new ItemComparator(
					new ItemComparatorCallback<ListContentItemAbstract, Date>() {
	
						@Override
						public Date convert(ListContentItemAbstract item) {
							return item.getStartTime();
						}
	
					}));
			break;
		case CHANNEL:
			Collections.sort(contentItemList, new ItemComparator(
					new ItemComparatorCallback<ListContentItemAbstract, String>() {
	
						@Override
						public String convert(ListContentItemAbstract item) {
							return item.getChannelName();
						}
	
					}));
			break;

		default:
			break;
		}

		// Descending order is produced by reversing the ascending sort, so items with equal keys
		// also end up in reverse order.
		if (!isAscendingSorted)
			Collections.reverse(contentItemList);

		isAscendingSorted = !isAscendingSorted;

		// Regroups so the headers and their children follow the new order of the flat list.
		group();

		Logger.instance.d(TAG, "Leave sort");
	}

}
