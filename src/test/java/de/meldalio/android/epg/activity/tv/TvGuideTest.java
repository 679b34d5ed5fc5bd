/*
 * Drives the TV guide screens through their views as a user would, with each test starting from
 * openGuide. hour and openHour find an hour group by its label and expand it if needed, and rows
 * waits until that group's broadcasts have loaded and then copies them out. pickDay works the
 * action bar's date submenu, which actionMenu finds by walking the window's view tree. The helpers
 * are public and static so that other tests can reuse the same navigation.
 */
package de.meldalio.android.epg.activity.tv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.ActionMenuView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import de.meldalio.android.epg.AppTestBase;
import de.meldalio.android.epg.R;
import de.meldalio.android.epg.activity.common.MainActivity;
import de.meldalio.epg.frontend.model.abstracts.ListContentItemAbstract;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

/** The TV guide from the home screen on: by hour, by channel and the day picker. */
public class TvGuideTest extends AppTestBase
{
	/** Starts the app from the splash screen and opens the guide from the home menu. */
	public static TvByHourActivity openGuide() throws Exception
	{
		final MainActivity main = startApp();
		ListView menu = main.getListView();
		// The guide is taken to sit at position 1 of the home menu. A freshly built row view is
		// passed together with position and id 1, so the menu's click listener sees an ordinary
		// tap on that row.
		menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
		return follow(main, TvByHourActivity.class);
	}

	/** The position of the hour's group. */
	public static int hour(ExpandableListView list, int hour)
	{
		// Groups are scanned from 0 and matched by label text, so hour 20 matches a group whose
		// label contains "20:00 Uhr". The loop has no upper bound, so the hour must be among the
		// adapter's groups.
		int group = 0;
		while (!list.getExpandableListAdapter().getGroup(group).toString().contains(hour + ":00 Uhr"))
			group++;
		return group;
	}

	/** Taps the hour's group unless it is open already and returns its position. */
	public static int openHour(ExpandableListView list, int hour)
	{
		int group = hour(list, hour);
		// A tap on an open group would close it, so the tap happens only when the group is
		// collapsed. performItemClick takes a flat list position, which is derived here from the
		// packed group position.
		if (!list.isGroupExpanded(group))
			list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), group);
		return group;
	}

	/** The broadcasts of the group, once they have loaded. */
	public static List<ListContentItemAbstract> rows(final ExpandableListView list, final int group) throws Exception
	{
		// The group must have at least one child. Its first child has no content id until the
		// broadcasts arrive, and that is the signal the wait polls for.
		waitFor("the broadcasts", () -> ((ListContentItemAbstract) list.getExpandableListAdapter().getChild(group, 0)).getContentId() != null);
		List<ListContentItemAbstract> rows = new ArrayList<ListContentItemAbstract>();
		// The rows are copied into a new list, so the caller gets the children as they stand once
		// loading has finished.
		for (int i = 0; i < list.getExpandableListAdapter().getChildrenCount(group); i++)
			rows.add((ListContentItemAbstract) list.getExpandableListAdapter().getChild(group, i));
		return rows;
	}

	/** Picks the day (0 today ... 13) in the date picker of the screen's action bar. */
	public static void pickDay(Activity screen, int day)
	{
		// The action bar's menu is cast to MenuBuilder so that items can be triggered from code
		// without drawing a popup.
		MenuBuilder menu = (MenuBuilder) actionMenu(screen.getWindow().getDecorView()).getMenu();
		// The picker item is triggered first, as a tap on it would be. Its submenu is then read
		// and must offer 14 days, indices 0 to 13.
		menu.performIdentifierAction(R.id.optionsmenu_datepicker, 0);
		MenuBuilder days = (MenuBuilder) menu.findItem(R.id.optionsmenu_datepicker).getSubMenu();
		assertEquals(14, days.size());
		// day indexes the submenu directly, so a value outside 0 to 13 makes getItem fail.
		days.performItemAction(days.getItem(day), 0);
	}

	private static ActionMenuView actionMenu(View view)
	{
		// The search is depth first, and children are searched before the view itself. It returns
		// the first ActionMenuView in child order, or null if there is none. For a view that is
		// not a ViewGroup, the loop condition is false at once.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			ActionMenuView found = actionMenu(((ViewGroup) view).getChildAt(i));
			if (found != null)
				return found;
		}
		return view instanceof ActionMenuView ? (ActionMenuView) view : null;
	}

	@Test
	public void theGuideShowsTheHoursBroadcasts() throws Exception
	{
		TvByHourActivity guide = openGuide();
		ExpandableListView list = guide.getExpandableListView();
		// The 20 o'clock group is opened and must hold exactly three broadcasts.
		assertEquals(3, rows(list, openHour(list, 20)).size());
		assertTrue(texts(guide).contains("Kommissar Brandt"));
	}

	@Test
	public void switchingToAChannelShowsItsDay() throws Exception
	{
		TvByHourActivity guide = openGuide();
		shadowOf(guide).clickMenuItem(R.id.tv_by_hour_optionsmenu_channels);
		// Choosing the channel view finishes the hour screen rather than stacking the new screen
		// on top of it.
		assertTrue(guide.isFinishing());
		TvByChannelActivity byChannel = follow(guide, TvByChannelActivity.class);
		final Gallery gallery = byChannel.findViewById(R.id.tv_by_channel_gallery);
		// The gallery fills asynchronously, so the test waits until all four channels are present
		// before tapping.
		waitFor("the channels", () -> gallery.getCount() == 4);
		// Position 1 is the second channel, which the header must then name as "Kanal Zwei".
		gallery.performItemClick(null, 1, 1);
		assertEquals("Kanal Zwei", ((TextView) byChannel.findViewById(R.id.tv_by_channel_name_header)).getText().toString());
		// Group 0 of the by-channel list holds the chosen channel's broadcasts, and every short id
		// must carry the prefix k2.
		List<ListContentItemAbstract> rows = rows(byChannel.getExpandableListView(), 0);
		assertTrue(rows.size() > 1);
		for (ListContentItemAbstract row : rows)
			assertTrue(row.getContentId().getShortId(), row.getContentId().getShortId().startsWith("k2."));
	}

	@Test
	public void pickingTomorrowShowsTomorrowsBroadcasts() throws Exception
	{
		TvByHourActivity guide = openGuide();
		pickDay(guide, 1);
		// Tomorrow is computed in the default time zone. Its yyyyMMdd form must then appear
		// between dots inside every broadcast's short id.
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		String day = new SimpleDateFormat("yyyyMMdd").format(tomorrow.getTime());
		// The 20 o'clock group is read without tapping it, because rows reads the adapter
		// directly.
		List<ListContentItemAbstract> rows = rows(guide.getExpandableListView(), hour(guide.getExpandableListView(), 20));
		for (ListContentItemAbstract row : rows)
			assertTrue(row.getContentId().getShortId(), row.getContentId().getShortId().contains("." + day + "."));
		// The day header is formatted with the German locale as a short weekday followed by dd.MM.
		assertTrue(texts(guide).contains(new SimpleDateFormat("EEE dd.MM", Locale.GERMANY).format(tomorrow.getTime())));
	}
}
