/*
 * Walks the video store's catalogue tree from the home menu down to a node's titles.
 * openVideoStore finds the menu entry by its title resource and waits for the tree, tap clicks a
 * row as a user would, and titles waits for a node screen's groups and flattens their titles in
 * order. One test goes through a list branch and a grid branch from the same root screen and then
 * checks the A-Z sort.
 */
package de.meldalio.android.epg.activity.videoload;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AdapterView;

import de.meldalio.android.epg.AppTestBase;
import de.meldalio.android.epg.R;
import de.meldalio.android.epg.activity.common.MainActivity;
import de.meldalio.android.epg.adapter.ListContentItemAdapter;
import de.meldalio.epg.frontend.model.abstracts.ListContentItemAbstract;
import de.meldalio.android.epg.viewmodel.MenuItemViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The video store from the home menu: the catalogue tree down to a node's titles. */
public class VideoStoreTest extends AppTestBase
{
	/** Starts the app and opens "Videothek" from the home menu, once its tree is shown. */
	public static VideoloadActivity openVideoStore() throws Exception
	{
		final MainActivity main = startApp();
		// Every entry is checked against the title resource rather than a fixed position, and each
		// match is tapped.
		for (int i = 0; i < main.getListAdapter().getCount(); i++)
			if (((MenuItemViewModel) main.getListAdapter().getItem(i)).getTitleResourceId() == R.string.overview_menu_video)
				tap(main.getListView(), i);
		final VideoloadActivity store = follow(main, VideoloadActivity.class);
		// The root screen has no list adapter until the tree has arrived.
		waitFor("the tree", () -> store.getListAdapter() != null);
		return store;
	}

	static void tap(AdapterView<?> list, int position)
	{
		// A fresh row view is built, and the position is passed as both position and id. The
		// method is package visible so that other tests in this package can use it.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The titles of the node screen that the activity opened last, group by group. */
	private static List<String> titles(VideoloadItemsActivity items) throws Exception
	{
		final ListContentItemAdapter adapter = (ListContentItemAdapter) items.getExpandableListAdapter();
		// The wait only requires at least one group. The titles are then flattened group by group
		// and child by child.
		waitFor("the titles", () -> adapter.getGroupCount() > 0);
		List<String> titles = new ArrayList<String>();
		for (int g = 0; g < adapter.getGroupCount(); g++)
			for (int i = 0; i < adapter.getChildrenCount(g); i++)
				titles.add(((ListContentItemAbstract) adapter.getChild(g, i)).getTitle());
		return titles;
	}

	@Test
	public void browseFromTheRootThroughAListAndAGridToANodesTitlesAndSortThem() throws Exception
	{
		VideoloadActivity store = openVideoStore();
		// The root offers two entries: index 0 leads to a list screen and index 1 to a grid
		// screen.
		assertEquals(2, store.getListAdapter().getCount());
		tap(store.getListView(), 0);
		VideoloadListActivity genres = follow(store, VideoloadListActivity.class);
		tap(genres.getListView(), 1);
		assertEquals(Arrays.asList("Der letzte Zeuge", "Kommissar Brandt: Die erste Spur", "Nebel über Hamburg"), titles(follow(genres, VideoloadItemsActivity.class)));

		// The root screen is still usable after the list branch, so the grid branch starts from
		// the same store instance.
		tap(store.getListView(), 1);
		VideoloadGridActivity grid = follow(store, VideoloadGridActivity.class);
		tap((AdapterView<?>) grid.findViewById(R.id.videoload_grid_gridview), 1);
		VideoloadItemsActivity top = follow(grid, VideoloadItemsActivity.class);
		assertEquals(Arrays.asList("Der letzte Zeuge", "Kommissar Brandt: Die erste Spur", "Das Geheimnis von Burg Falkenstein", "Die Weltraumkatzen"), titles(top));
		// The A-Z option reorders the same four titles alphabetically. They are read straight
		// after the menu click, because the groups already exist.
		shadowOf(top).clickMenuItem(R.id.vod_optionsmenu_az);
		assertEquals(Arrays.asList("Das Geheimnis von Burg Falkenstein", "Der letzte Zeuge", "Die Weltraumkatzen", "Kommissar Brandt: Die erste Spur"), titles(top));
	}
}
