/*
 * Shows the text-type children of one video navigation entry as a list, with the entry arriving as
 * JSON in the launching intent. Each tapped row's view model is passed on to
 * VideoloadActivity.navigateItem. The options menu opens search, info or settings.
 */
package de.meldalio.android.epg.activity.videoload;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;

import de.meldalio.android.epg.R;
import de.meldalio.android.epg.activity.BaseListActivity;
import de.meldalio.android.epg.activity.common.InfoActivity;
import de.meldalio.android.epg.activity.search.SearchActivity;
import de.meldalio.android.epg.activity.settings.SettingsMenuActivity;
import de.meldalio.android.epg.adapter.VideoNavigationTextEntryAdapter;
import de.meldalio.android.epg.viewmodel.VideoNavigationTextEntryViewModel;
import de.meldalio.epg.backend.model.VideoNavigationEntry;
import de.meldalio.epg.common.JsonSerialization;

import java.util.ArrayList;
import java.util.List;

public class VideoloadListActivity extends BaseListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoload_list);

		initializeView();
		
		// The launching intent carries the entry serialized under this extra. The TypeToken tells
		// the deserializer the exact target type.
		String videoNavigationEntryJson = getIntent().getStringExtra(VideoloadActivity.EXTRA_VIDEONAVIGATIONENTRY);
		VideoNavigationEntry entry = JsonSerialization.fromJson(videoNavigationEntryJson, new TypeToken<VideoNavigationEntry>() {});

		setActionBarTitle(entry.getDisplayName());
		
		List<VideoNavigationTextEntryViewModel> items = new ArrayList<VideoNavigationTextEntryViewModel>();
		
		// Only children whose display type equals DisplayTypeText, ignoring case, become rows.
		// Other children are dropped, so list positions count text children only.
		for(VideoNavigationEntry childItem : entry.getChildren()){
			if(childItem.getDisplayType().equalsIgnoreCase(VideoNavigationEntry.DisplayTypeText)){
				items.add(new VideoNavigationTextEntryViewModel(childItem));
			}
		}
		
		VideoNavigationTextEntryAdapter adapter = new VideoNavigationTextEntryAdapter(this, items);
		setListAdapter(adapter);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// The position indexes the filtered list built in onCreate, so the adapter's item is
		// always one of those view models and the cast holds.
		VideoloadActivity.navigateItem(this, (VideoNavigationTextEntryViewModel) getListAdapter().getItem(position));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// This runs after super.onBackPressed has finished the activity. It replaces the default
		// transition with the hold and top_to_bottom animations.
		overridePendingTransition(R.anim.hold, R.anim.top_to_bottom);
	}
	
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.default_optionsmenu, menu);
        return true;
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	
    	// Each case only opens another screen. Every item, handled or not, still reaches super,
    	// whose result is returned.
    	switch (item.getItemId()) {
			case R.id.default_optionsmenu_search:
				SearchActivity.openSearch(this);
				
				break;
			case R.id.default_optionsmenu_info:
				InfoActivity.openInfoActivity(this);
				break;
			case R.id.default_optionsmenu_settings:
				SettingsMenuActivity.openSettingsMenu(this);
			break;
		}
    	
		return super.onOptionsItemSelected(item);
	}
	
}
