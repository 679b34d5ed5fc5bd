/*
 * Settings main menu whose entries depend on whether the user is logged in. onCreate asks
 * ApplicationClient.isUserLoggedIn and stores the answer. On the handler executor it then fills an
 * ArrayAdapter from either the anonymous or the full menu array, and failures go to the error
 * callback. Taps are matched against string resources to open the channel-list, watchlist,
 * recording or opt-out screens. openSettingsMenu and onBackPressed use matching slide animations.
 */
package de.meldalio.android.epg.activity.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import de.meldalio.HandlerExecutorService;
import de.meldalio.android.epg.R;
import de.meldalio.android.epg.activity.ActivityNotificationUtils;
import de.meldalio.android.epg.activity.BaseListActivity;
import de.meldalio.android.epg.activity.common.InfoActivity;
import de.meldalio.android.epg.activity.search.SearchActivity;
import de.meldalio.epg.frontend.ApplicationClient;
import de.meldalio.util.concurrent.CallableTask;
import de.meldalio.util.concurrent.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Activity for the settings menu entry
 */
public class SettingsMenuActivity extends BaseListActivity {

	/**
	 * Set only in the login continuation, which is also where the adapter is installed, so list
	 * taps cannot read it before it is set.
	 */
	private boolean isUserLoggedIn;
	
	public static void openSettingsMenu(Activity activity){
		Intent intentSearch = new Intent(activity, SettingsMenuActivity.class);
		activity.startActivity(intentSearch);
		// Runs right after startActivity so the menu slides up from the bottom while the caller
		// holds. onBackPressed plays the reverse.
		activity.overridePendingTransition(R.anim.bottom_to_top, R.anim.hold);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settings_menu);
		initializeView();
		setActionBarTitle(R.string.settings_menu_actionbar_title);

		final List<String> menuItems = new ArrayList<String>();
		ApplicationClient.isUserLoggedIn().continueWith(new CallableTask<Void, Boolean>() {
			@Override
			public Void call(Task<Boolean> task) throws Exception {
				// If the login check failed, get rethrows, no adapter is set and the chained error
				// callback handles it.
				isUserLoggedIn = task.get();
				if(isUserLoggedIn == false){
					Collections.addAll(menuItems, getResources().getStringArray(R.array.settings_menu_anonymous));
				}
				else{
					Collections.addAll(menuItems, getResources().getStringArray(R.array.settings_menu));
				}

				ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(SettingsMenuActivity.this, R.layout.listview_row_menu, R.id.row_menu_title, menuItems.toArray(new String[menuItems.size()]));
				setListAdapter(mAdapter);

				return null;
			}
		}, new HandlerExecutorService()).continueWith(ActivityNotificationUtils.errorCallback(this), new HandlerExecutorService());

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

		String menuItem = (String)getListAdapter().getItem(position);
		
		// Logged-in users get the two-list menu. Anonymous users go straight to ordering their own
		// channel list. A title that matches no resource string does nothing.
		if (menuItem.equalsIgnoreCase(getString(R.string.settings_menu_channellists))) {
			if (isUserLoggedIn){
				Intent intent = new Intent(this, SettingsChannelListsMenuActivity.class);
				startActivity(intent);		
			}
			else {
				Intent intent = new Intent(this, SettingsUserChannelsOrderActivity.class);
				startActivity(intent);
			}
		}
		else if (menuItem.equalsIgnoreCase(getString(R.string.settings_menu_watchlist))) {
			Intent intent = new Intent(this, WatchlistSettingsActivity.class);
			startActivity(intent);
		}
		else if (menuItem.equalsIgnoreCase(getString(R.string.settings_menu_recordings))) {
			Intent intent = new Intent(this, RecordingSettingsActivity.class);
			startActivity(intent);
		}
		else if (menuItem.equalsIgnoreCase(getString(R.string.settings_menu_atioptout))) {
			Intent intent = new Intent(this, AtiOptOutActivity.class);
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
		
		return super.onOptionsItemSelected(item);
	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super.onBackPressed so the slide down replaces the default closing
		// transition.
		overridePendingTransition(R.anim.hold, R.anim.top_to_bottom);
	}
	
	
}
