/*
 * Sets up ChannelOrderActivity as a read-only view of the favourite channels. It loads the list
 * with ApplicationClient.getFavouriteChannelList, turns sorting off and makes saving do nothing.
 * It supplies its own title and description text and adds the settings options menu with search
 * and info.
 */
package de.meldalio.android.epg.activity.settings;

import android.view.Menu;
import android.view.MenuItem;

import de.meldalio.android.epg.R;
import de.meldalio.android.epg.activity.common.InfoActivity;
import de.meldalio.android.epg.activity.search.SearchActivity;
import de.meldalio.epg.common.Metainfo;
import de.meldalio.epg.frontend.ApplicationClient;
import de.meldalio.epg.frontend.model.abstracts.ChannelAbstractList;
import de.meldalio.util.concurrent.Task;

import java.util.List;

public class SettingsFavouriteChannelsOrderActivity extends ChannelOrderActivity {
	
	@Override
	protected String getActionBarTitle() {
		return getString(R.string.settings_favourites_order_actionbar_title);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.settings_optionsmenu, menu);
		return true;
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
	protected void saveChannels(List<String> newUserChannelsConfig) {
		//no saving on this page
	}
	
	@Override
	protected Task<Metainfo<ChannelAbstractList>> loadChannels() throws Exception {
		return ApplicationClient.getFavouriteChannelList();
	};
	
	@Override
	protected boolean allowSorting() {
		// Returning false is what makes this screen display-only, unlike the user channel ordering
		// screen.
		return false;
	}

	@Override
	protected String getlistDescriptionItem() {
		return getString(R.string.settings_favourites_order_infotext);
	}
}
