/*
 * Shows the child entries of one navigation entry as an image grid. onCreate reads the entry as
 * JSON from the intent extra set by VideoloadActivity.navigateItem and uses its display name as
 * the title. It then adds only the children whose display type matches the image type, ignoring
 * case. Tapping a cell hands that child back to navigateItem, which opens the screen matching the
 * child's content type.
 */
package de.meldalio.android.epg.activity.videoload;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;

import de.meldalio.android.epg.R;
import de.meldalio.android.epg.activity.actionbar.BaseActionBarActivity;
import de.meldalio.android.epg.adapter.VideoNavigationImageEntryAdapter;
import de.meldalio.android.epg.annotations.Annotations;
import de.meldalio.android.epg.view.AnimationUtils;
import de.meldalio.android.epg.viewmodel.VideoNavigationImageEntryViewModel;
import de.meldalio.epg.backend.model.VideoNavigationEntry;
import de.meldalio.epg.common.JsonSerialization;

import java.util.ArrayList;

public class VideoloadGridActivity extends BaseActionBarActivity {

	@Annotations.ViewMapping(resourceId = R.id.videoload_grid_gridview)
	private GridView gridview;
	
	private VideoNavigationImageEntryAdapter itemAdapter;
	
	@Annotations.ViewMapping(resourceId = R.id.videoload_grid_content_area)
	private LinearLayout contentArea;
		
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoload_grid);
		
		initializeView();
		
		// Create the adapter that will return a view for each item.
		itemAdapter = new VideoNavigationImageEntryAdapter(this, new ArrayList<VideoNavigationImageEntryViewModel>());
		gridview.setAdapter(itemAdapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
			    int position, long id) {
			    	// The view model itself is passed on, so navigateItem can read its content
			    	// type and serialise it for the next screen.
			    	VideoloadActivity.navigateItem(VideoloadGridActivity.this, itemAdapter.getItem(position));
			}
		});
		
		String videoNavigationEntryJson = getIntent().getStringExtra(VideoloadActivity.EXTRA_VIDEONAVIGATIONENTRY);
		VideoNavigationEntry navigationEntry = JsonSerialization.fromJson(videoNavigationEntryJson, new TypeToken<VideoNavigationEntry>(){});
		
		setActionBarTitle(navigationEntry.getDisplayName());
		
		for (VideoNavigationEntry entry : navigationEntry.getChildren()) {
			// Children of any other display type are skipped, so a mixed list shows only its image
			// entries.
			if (entry.getDisplayType().equalsIgnoreCase(VideoNavigationEntry.DisplayTypeImage)) {
				itemAdapter.add(new VideoNavigationImageEntryViewModel(entry));
			}
		}
		
		// Fades the content area in once the grid has been filled.
		AnimationUtils.startAnimation(contentArea, this, R.anim.alpha);
	}

}
