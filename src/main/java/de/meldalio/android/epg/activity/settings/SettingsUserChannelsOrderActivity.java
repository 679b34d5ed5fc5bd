/*
 * Plugs the user's channel list into ChannelOrderActivity: loadChannels fetches it from
 * ApplicationClient, allowSorting enables reordering, and saveChannels passes the new order on.
 * The options menu adds search and info to the base class's items.
 */
package de.meldalio.android.epg.activity.settings;

import android.view.Menu;
import android.view.MenuItem;

import de.meldalio.android.epg.R;
import de.meldalio.android.epg.activity.common.InfoActivity;
import de.meldalio.android.epg.activity.search.SearchActivity;
import de.meldalio.epg.backend.ServiceClientContextAuthentication;
import de.meldalio.epg.common.Metainfo;
import de.meldalio.epg.frontend.ApplicationClient;
import de.meldalio.epg.frontend.model.abstracts.ChannelAbstractList;
import de.meldalio.util.concurrent.Task;

import java.util.List;

/**
 * The user's own channel list: its order is changed by dragging and saved, and its edit item
 * opens the channel choice.
 */
public class SettingsUserChannelsOrderActivity extends ChannelOrderActivity {

	@Override
	protected String getActionBarTitle() {
		return getString(R.string.settings_userchannels_order_actionbar_title);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The base class's items come first; this menu's items are added to the same Menu.
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.settings_user_channel_order_optionsmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.settings_optionsmenu_search:
				SearchActivity.openSearch(this);
				break;

			case R.id.settings_optionsmenu_info:
				InfoActivity.openInfoActivity(this);
				break;
		}

		// Reached for every item, search and info included, so the base class still sees each
		// selection and decides the return value.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * ChannelOrderActivity saves the authentication data right after this.
	 */
	@Override
	protected void saveChannels(List<String> newUserChannelsConfig) {
		// The new order is passed whole to ServiceClientContextAuthentication.instance.
		ServiceClientContextAuthentication.instance.setUserChannels(newUserChannelsConfig);
	}

	@Override
	protected Task<Metainfo<ChannelAbstractList>> loadChannels() throws Exception {
		return ApplicationClient.getUserChannelList();
	}

	@Override
	protected boolean allowSorting() {
		// Always true for the user's own list, so ChannelOrderActivity lets its entries be
		// reordered.
		return true;
	}
}
