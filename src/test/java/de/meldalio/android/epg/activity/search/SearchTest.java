/*
 * Exercises the search screen reached from the home screen. search types a word and fires the
 * keyboard's search action, tab switches the TabHost and waits on the matching fragment's list,
 * and rows flattens that list into captions and titles for comparison. searches filters the
 * server's request log down to search posts, which is how the empty query is shown to send
 * nothing.
 */
package de.meldalio.android.epg.activity.search;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TabHost;

import com.atinternet.tag.ATTag;

import de.meldalio.android.epg.AppTestBase;
import de.meldalio.android.epg.R;
import de.meldalio.android.epg.activity.common.MainActivity;
import de.meldalio.android.epg.activity.details.BroadcastDetailsActivity;
import de.meldalio.android.epg.activity.details.VodDetailsActivity;
import de.meldalio.android.epg.adapter.ListContentItemAdapter;
import de.meldalio.epg.frontend.model.abstracts.ContentId;
import de.meldalio.epg.frontend.model.abstracts.ListContentItemAbstract;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Search from the home screen: broadcasts and films for a word, paging, sorting, an empty query. */
public class SearchTest extends AppTestBase
{
	private static void search(SearchActivity search, String word)
	{
		EditText query = search.findViewById(R.id.search_query);
		query.setText(word);
		// Calling onEditorAction with IME_ACTION_SEARCH runs the same path as the keyboard's
		// search key.
		query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/** Shows the tab and returns its list once it holds results. */
	private static ExpandableListView tab(SearchActivity search, int position) throws Exception
	{
		// Robolectric's TabHost keeps the tab views out of the TabWidget: choose the tab through the host.
		((TabHost) search.findViewById(android.R.id.tabhost)).setCurrentTab(position);
		// The fragment is picked by the same position as the tab, so the order from
		// getAllFragments has to match the tab order.
		Fragment fragment = (Fragment) search.getAllFragments().get(position);
		ExpandableListView list = fragment.getView().findViewById(android.R.id.list);
		// The wait needs the busy view gone and at least one group, so a tab without results never
		// passes it; the empty-query test does not call this method.
		waitFor("the results", () -> fragment.getView().findViewById(R.id.busy).getVisibility() == View.GONE && list.getExpandableListAdapter().getGroupCount() > 0);
		return list;
	}

	/** The list as group captions followed by their rows' titles. */
	private static List<String> rows(ExpandableListView list)
	{
		ListContentItemAdapter adapter = (ListContentItemAdapter) list.getExpandableListAdapter();
		List<String> rows = new ArrayList<String>();
		for (int g = 0; g < adapter.getGroupCount(); g++)
		{
			// Each group adds its caption with a trailing colon ahead of its children's titles,
			// which is why every expected list starts with a caption row.
			rows.add(adapter.getGroup(g).getCaption() + ":");
			for (int c = 0; c < adapter.getChildrenCount(g); c++)
				rows.add(((ListContentItemAbstract) adapter.getChild(g, c)).getTitle());
		}
		return rows;
	}

	private List<String> searches()
	{
		List<String> searches = new ArrayList<String>();
		for (String request : server.getRequests())
			if (request.startsWith("POST /search/"))
				searches.add(request);
		return searches;
	}

	@Test
	public void aWordFindsBroadcastsPageByPageThenFilms() throws Exception
	{
		MainActivity main = startApp();
		shadowOf(main).clickMenuItem(R.id.default_optionsmenu_search);
		SearchActivity search = follow(main, SearchActivity.class);
		search(search, "der");
		ExpandableListView tv = tab(search, 0);
		// 21 rows means one caption plus twenty broadcast titles.
		assertEquals(21, rows(tv).size());
		assertEquals("Suchergebnis:", rows(tv).get(0));
		// Selecting the last row loads the next page, so 21 rows become 41: twenty more titles
		// under the same caption.
		tv.setSelection(tv.getCount() - 1);
		waitFor("the second page", () -> rows(tv).size() == 41);
		// The list has scrolled, so the click position is offset by getFirstVisiblePosition; child
		// view 1 is the first visible row after child 0.
		tv.performItemClick(tv.getChildAt(1), tv.getFirstVisiblePosition() + 1, 0);
		assertEquals(BroadcastDetailsActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());

		ExpandableListView vod = tab(search, 1);
		assertEquals(Arrays.asList("Suchergebnis:", "Der letzte Zeuge", "Kommissar Brandt: Die erste Spur"), rows(vod));
		vod.performItemClick(vod.getChildAt(1), 1, 0);
		assertEquals(new ContentId("dmm:m3"), shadowOf(search).getNextStartedActivity().getSerializableExtra(VodDetailsActivity.EXTRA_CONTENTITEMID));
	}

	@Test
	public void anEmptyQuerySendsNothing() throws Exception
	{
		MainActivity main = startApp();
		main.onSearchRequested();
		SearchActivity search = follow(main, SearchActivity.class);
		search(search, "");
		// Waiting for the Proceed_Search tag shows the query was handled before the request log is
		// checked.
		waitFor("the search tag", () -> ATTag.sentPages.contains("Proceed_Search"));
		assertEquals(Arrays.asList(), searches());
		assertTrue(texts(search).contains("Keine Treffer"));
	}

	@Test
	public void aSortChangeReordersAndRegroupsTheResults() throws Exception
	{
		MainActivity main = startApp();
		main.onSearchRequested();
		SearchActivity search = follow(main, SearchActivity.class);
		search(search, "Hafen");
		ExpandableListView tv = tab(search, 0);
		// Titles repeat across rows, so a LinkedHashSet keeps each one once, in first-seen order,
		// for comparison. The size check at the end still counts all 16 rows, repeats included.
		assertEquals(Arrays.asList("Suchergebnis:", "Kommissar Brandt", "Liebe in Hamburg"), new ArrayList<String>(new LinkedHashSet<String>(rows(tv))));
		shadowOf(search).clickMenuItem(R.id.optionsmenu_search_channels);
		// Sorting by channel regroups the rows under channel captions, so the wait ends once the
		// Filmkanal caption is the first row.
		waitFor("the sorted results", () -> rows(tv).indexOf("Filmkanal:") == 0);
		assertEquals(Arrays.asList("Filmkanal:", "Liebe in Hamburg", "Kanal Eins:", "Kommissar Brandt"), new ArrayList<String>(new LinkedHashSet<String>(rows(tv))));
		assertEquals(16, rows(tv).size());
	}
}
