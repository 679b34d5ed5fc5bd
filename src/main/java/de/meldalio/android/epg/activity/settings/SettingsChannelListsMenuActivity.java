/*
 * Shows a two-entry channel-lists menu and keeps a channel count on each entry. onCreate builds
 * both entries from the first two strings of the menu array, with a count of 0. onResume loads the
 * favourite and user channel lists through ApplicationClient and waits for both with Task.whenAll.
 * On the handler executor it then writes each list's size into positions 0 and 1 and refreshes the
 * adapter, and any failure is passed on to ActivityNotificationUtils.errorCallback. A tap opens
 * the matching ordering screen by comparing the entry's title with string resources.
 */
package de.meldalio.android.epg.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import de.meldalio.HandlerExecutorService;
import de.meldalio.android.epg.R;
import de.meldalio.android.epg.activity.ActivityNotificationUtils;
import de.meldalio.android.epg.activity.BaseListActivity;
import de.meldalio.android.epg.activity.common.InfoActivity;
import de.meldalio.android.epg.activity.search.SearchActivity;
import de.meldalio.android.epg.adapter.ChannelListsMenuAdapter;
import de.meldalio.android.epg.annotations.Annotations;
import de.meldalio.android.epg.viewmodel.ChannelListsViewModel;
import de.meldalio.epg.common.Metainfo;
import de.meldalio.epg.frontend.ApplicationClient;
import de.meldalio.epg.frontend.model.abstracts.ChannelAbstractList;
import de.meldalio.util.Log.Logger;
import de.meldalio.util.concurrent.CallableTask;
import de.meldalio.util.concurrent.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity for the settings, channellists menu
 */
public class SettingsChannelListsMenuActivity extends BaseListActivity {

	private static final String TAG = SettingsChannelListsMenuActivity.class.getName();
	
	@Annotations.ViewMapping(resourceId = R.id.settings_channellists_busy)
	private LinearLayout mBusyIndicator;

	@Annotations.ViewMapping(resourceId = R.id.settings_channellists_content_area)
	private LinearLayout mContentLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Logger.instance.d(TAG, "Enter onCreate");
		
		setContentView(R.layout.settings_channellists_menu);
		initializeView();
		setActionBarTitle(R.string.settings_channelist_menu_actionbar_title);
		
		// The array needs at least two entries, or indexing it throws. onResume assumes position 0
		// is favourites and position 1 is the user channel list.
		String[] menuEntries = getResources().getStringArray(R.array.settings_channellists_menu);
		List<ChannelListsViewModel> menuItems = new ArrayList<ChannelListsViewModel>();
		menuItems.add(new ChannelListsViewModel(menuEntries[0], 0));
		menuItems.add(new ChannelListsViewModel(menuEntries[1], 0));
		
		setListAdapter(new ChannelListsMenuAdapter(this, menuItems));
		
		Logger.instance.d(TAG, "Leave onCreate");
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.settings_optionsmenu, menu);
		return true;
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		ChannelListsViewModel menuItem = (ChannelListsViewModel)getListAdapter().getItem(position);
		// Titles are matched ignoring case against the resource strings, so the array texts must
		// equal those strings. A title that matches neither string does nothing.
		if (menuItem.getTitle().equalsIgnoreCase(getString(R.string.settings_channellists_menu_favourites))) {
			Intent intent = new Intent(this, SettingsFavouriteChannelsOrderActivity.class);
			startActivity(intent);
		}
		else if (menuItem.getTitle().equalsIgnoreCase(getString(R.string.settings_channellists_menu_channellist))) {
			Intent intent = new Intent(this, SettingsUserChannelsOrderActivity.class);
			startActivity(intent);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
			case R.id.settings_optionsmenu_search:
				SearchActivity.openSearch(this);
				break;
				
			case R.id.settings_optionsmenu_info:
				InfoActivity.openInfoActivity(this);
				break;
		}
		
		// The superclass still gets every item, including search and info, and its result is
		// returned.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onResume() {
		Logger.instance.d(TAG, "Enter onResume");
		super.onResume();
				
		// Both lists are requested on each resume, so the counts are refreshed after returning
		// from an ordering screen.
		final Task<Metainfo<ChannelAbstractList>> favouriteChannelsTask = ApplicationClient.getFavouriteChannelList();
		final Task<Metainfo<ChannelAbstractList>> userChannelsTask = ApplicationClient.getUserChannelList();

		// whenAll is fed void versions of both tasks, so the continuation only learns that both
		// have finished. The actual lists are read from the captured tasks.
		Task.whenAll(favouriteChannelsTask.toVoid(), userChannelsTask.toVoid()).continueWith(new CallableTask<Void, List<Task<Void>>>() {

			public Void call(Task<List<Task<Void>>> task) throws Exception {
				// whenAll does not fault; reading each task below rethrows a failed load, so the
				// counts are not updated from a failed task.
				task.get();

				ChannelListsMenuAdapter mAdapter = (ChannelListsMenuAdapter)getListAdapter();
				
				// A null result counts as 0. For example, a favourites list of 5 channels sets
				// entry 0 to 5, while a null user list leaves entry 1 at 0.
				int countFavouriteChannels = (favouriteChannelsTask.get() != null) ? favouriteChannelsTask.get().data.size() : 0;
				int countUserChannels = (userChannelsTask.get() != null) ? userChannelsTask.get().data.size() : 0;
				((ChannelListsViewModel)mAdapter.getItem(0)).setCount(countFavouriteChannels);
				((ChannelListsViewModel)mAdapter.getItem(1)).setCount(countUserChannels);
				// setCount changes the view models in place, so the list only redraws after this
				// notification.
				mAdapter.notifyDataSetChanged();
				
				return null;
			}
			
		}, new HandlerExecutorService()).continueWith(ActivityNotificationUtils.errorCallback(this), new HandlerExecutorService());
		
		Logger.instance.d(TAG, "Leave onResume");
	}
	
	
}
