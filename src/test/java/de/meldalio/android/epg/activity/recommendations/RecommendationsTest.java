/*
 * Opens the tips screen from the first home menu row and switches between its TV, video and
 * children tabs by clicking the tab indicator. Each tab's list is read back with rows() as a flat
 * sequence of group captions and titles, and compared with fixed data from the test server. The
 * expected day captions are computed with day() from DateUtils.getCurrentDay, so the assertions
 * hold on any run date. The day picker is reached by searching the decor view for the action menu
 * and calling its items directly, including after a saved-state recreate.
 */
package de.meldalio.android.epg.activity.recommendations;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.ActionMenuView;
import android.view.Menu;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.atinternet.tag.ATTag;

import de.meldalio.DateUtils;
import de.meldalio.android.epg.AppTestBase;
import de.meldalio.android.epg.R;
import de.meldalio.android.epg.activity.common.MainActivity;
import de.meldalio.android.epg.activity.details.BroadcastDetailsActivity;
import de.meldalio.android.epg.activity.details.VodDetailsActivity;
import de.meldalio.android.epg.adapter.ListContentItemAdapter;
import de.meldalio.android.epg.fragments.recommendations.RecommendationsTvFragment;
import de.meldalio.epg.frontend.model.abstracts.ContentId;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import androidx.test.platform.app.InstrumentationRegistry;

/** The tips screen from the home menu's "Tipps": TV, video and children's tips, each in its tab. */
public class RecommendationsTest extends AppTestBase
{
	private RecommendationsActivity openTips() throws Exception
	{
		final MainActivity main = startApp();
		ListView menu = main.getListView();
		// Row 0 of the home menu is "Tipps".
		menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
		return follow(main, RecommendationsActivity.class);
	}

	/** Taps the tab in the indicator and returns its list once loaded. */
	private static ExpandableListView tab(RecommendationsActivity tips, int position) throws Exception
	{
		// The indicator's first child holds one view per tab, in the pager's order.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) tips.findViewById(R.id.indicator)).getChildAt(0);
		tabs.getChildAt(position).performClick();
		Fragment fragment = ((android.support.v4.app.FragmentPagerAdapter) ((ViewPager) tips.findViewById(R.id.pager)).getAdapter()).getItem(position);
		// The tab counts as loaded once its fragment has a view and the busy indicator is gone.
		waitFor("the tips", () -> fragment.getView() != null && fragment.getView().findViewById(R.id.list_busy).getVisibility() == View.GONE);
		return (ExpandableListView) fragment.getView().findViewById(android.R.id.list);
	}

	/** The list as group captions followed by their rows' titles. */
	private static List<String> rows(ExpandableListView list)
	{
		ListContentItemAdapter adapter = (ListContentItemAdapter) list.getExpandableListAdapter();
		List<String> rows = new ArrayList<String>();
		for (int g = 0; g < adapter.getGroupCount(); g++)
		{
			// The caption gets a trailing colon so it cannot be mistaken for a title. Example: "5
			// Sterne:", "Der letzte Zeuge", "4 Sterne:", and so on.
			rows.add(adapter.getGroup(g).getCaption() + ":");
			for (int c = 0; c < adapter.getChildrenCount(g); c++)
				rows.add(((de.meldalio.epg.frontend.model.abstracts.ListContentItemAbstract) adapter.getChild(g, c)).getTitle());
		}
		return rows;
	}

	/** The day's group caption, or the day in the given format. */
	private static String day(int offset, String format)
	{
		Calendar day = DateUtils.getCurrentDay();
		day.add(Calendar.DAY_OF_MONTH, offset);
		// Null gives the group caption pattern plus ":", matching rows(). Any other format returns
		// the plain formatted day. For example, offset 1 with "yyyyMMdd" gives tomorrow as eight
		// digits.
		return new SimpleDateFormat(format == null ? "E dd.MM.yy" : format).format(day.getTime()) + (format == null ? ":" : "");
	}

	private static Menu actionMenu(View view)
	{
		// Searches the tree depth first and returns the first ActionMenuView's menu, or null if
		// there is none.
		if (view instanceof ActionMenuView)
			return ((ActionMenuView) view).getMenu();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			Menu menu = actionMenu(((ViewGroup) view).getChildAt(i));
			if (menu != null)
				return menu;
		}
		return null;
	}

	@Test
	public void tvTipsForTodayOpenTheirDetails() throws Exception
	{
		RecommendationsActivity tips = openTips();
		ExpandableListView list = tab(tips, 0);
		assertEquals(Arrays.asList(day(0, null), "Der kleine Drache Funki", "Gute-Nacht-Geschichten", "Kommissar Brandt", "Das große Rätselraten",
				"Das Erbe der Gräfin", "Fußball live"), rows(list));
		assertEquals("TV-Tipps", tips.getSupportActionBar().getTitle());
		waitFor("the tab's tag", () -> ATTag.sentPages.contains("Open_TV-Tipps"));
		// In the flat list, position 0 is the day caption, so position 3 is "Kommissar Brandt".
		list.performItemClick(list.getChildAt(3), 3, list.getItemIdAtPosition(3));
		// The expected id joins today's date with the channel and the broadcast number.
		assertEquals(new ContentId("epg:k1." + day(0, "yyyyMMdd") + ".9"),
				shadowOf(tips).getNextStartedActivity().getSerializableExtra(BroadcastDetailsActivity.EXTRA_CONTENTITEMID));
		// a broadcast without an end time shows its start alone and can still be recorded
		list.performItemClick(list.getChildAt(6), 6, list.getItemIdAtPosition(6));
		final BroadcastDetailsActivity details = follow(tips, BroadcastDetailsActivity.class);
		waitFor("the details", () -> details.findViewById(R.id.details_btn_watchlist).isEnabled());
		assertTrue(texts(details).contains("Heute | 20:15"));
	}

	@Test
	public void tvTipsForAPickedDay() throws Exception
	{
		RecommendationsActivity tips = openTips();
		ExpandableListView list = tab(tips, 0);
		Menu menu = actionMenu(tips.getWindow().getDecorView());
		menu.performIdentifierAction(R.id.optionsmenu_datepicker, 0);
		SubMenu days = menu.findItem(R.id.optionsmenu_datepicker).getSubMenu();
		// The picker offers 14 days, with item 1 labelled "Morgen".
		assertEquals(14, days.size());
		assertEquals("Morgen", days.getItem(1).getTitle());
		((MenuBuilder) days).performItemAction(days.getItem(1), 0);
		waitFor("tomorrow's tips", () -> rows(list).get(0).equals(day(1, null)));
		// The 7 rows are one day caption and six tips.
		assertEquals(7, rows(list).size());
		// After the pick, the menu item shows the chosen day in the short "EEE dd.MM" pattern.
		assertEquals(day(1, "EEE dd.MM"), menu.findItem(R.id.optionsmenu_datepicker).getTitle());
	}

	@Test
	public void aPickedDayReachesTheTipsAfterTheScreenWasRecreated() throws Exception
	{
		RecommendationsActivity before = openTips();
		tab(before, 0);
		Bundle state = new Bundle();
		// The state saved here restores the fragments of the new instance built below.
		InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(before, state);
		RecommendationsActivity tips = Robolectric.buildActivity(RecommendationsActivity.class, before.getIntent()).setup(state).visible().get();
		Fragment tv = null;
		// Keeps the last RecommendationsTvFragment among the restored fragments. The TV list is
		// taken from it, not from tab().
		for (Fragment fragment : tips.getSupportFragmentManager().getFragments())
			tv = fragment instanceof RecommendationsTvFragment ? fragment : tv;
		final ExpandableListView list = (ExpandableListView) tv.getView().findViewById(android.R.id.list);
		// Today's seven rows must load first, so that the later change of day is what the wait
		// detects.
		waitFor("today's tips", () -> rows(list).size() == 7);
		Menu menu = actionMenu(tips.getWindow().getDecorView());
		menu.performIdentifierAction(R.id.optionsmenu_datepicker, 0);
		SubMenu days = menu.findItem(R.id.optionsmenu_datepicker).getSubMenu();
		((MenuBuilder) days).performItemAction(days.getItem(1), 0);
		waitFor("tomorrow's tips", () -> rows(list).get(0).equals(day(1, null)));
	}

	@Test
	public void videoTipsSortedByRatingOpenTheirDetails() throws Exception
	{
		RecommendationsActivity tips = openTips();
		ExpandableListView list = tab(tips, 1);
		// Video tips are grouped by star rating, highest first.
		assertEquals(Arrays.asList("5 Sterne:", "Der letzte Zeuge", "4 Sterne:", "Das Geheimnis von Burg Falkenstein", "Die Weltraumkatzen"), rows(list));
		assertEquals("Video-Tipps", tips.getSupportActionBar().getTitle());
		// Position 1 is "Der letzte Zeuge", whose details use the id dmm:m3.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		assertEquals(new ContentId("dmm:m3"), shadowOf(tips).getNextStartedActivity().getSerializableExtra(VodDetailsActivity.EXTRA_CONTENTITEMID));
	}

	@Test
	public void childrensTips() throws Exception
	{
		RecommendationsActivity tips = openTips();
		ExpandableListView list = tab(tips, 2);
		assertEquals(Arrays.asList(day(0, null), "Der kleine Drache Funki", "Bibo und die Waldbande", "Wissen macht Spaß", "Die Piratenkinder", "Tierdetektive",
				"Gute-Nacht-Geschichten", "Kinderjournal", "Das Baumhaus"), rows(list));
		// Opening the children's tab must send its tracking page.
		waitFor("the tab's tag", () -> ATTag.sentPages.contains("Open_Tipps-Childs"));
	}
}
