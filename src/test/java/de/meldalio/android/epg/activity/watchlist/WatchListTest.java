/*
 * Sets reminders and VOD watchlist entries through ApplicationClient while logged in, then opens
 * the watchlist from the home menu and checks listing, sorting, opening details and deleting in
 * edit mode. openWatchList builds the screen through an ActivityController that is kept in a
 * field, so that confirmWhilePaused can pause and resume that same screen around the delete
 * dialog. list reaches a pager page's ExpandableListView, where page 0 holds the TV reminders and
 * page 1 the VOD entries. rows flattens that list's titles, and waitForRows polls until it holds a
 * given number of them.
 */
package de.meldalio.android.epg.activity.watchlist;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import de.meldalio.android.epg.AppTestBase;
import de.meldalio.android.epg.R;
import de.meldalio.android.epg.activity.common.MainActivity;
import de.meldalio.android.epg.activity.details.BroadcastDetailsActivity;
import de.meldalio.android.epg.activity.details.VodDetailsActivity;
import de.meldalio.android.epg.viewmodel.MenuItemViewModel;
import de.meldalio.epg.frontend.ApplicationClient;
import de.meldalio.epg.frontend.model.abstracts.ContentId;
import de.meldalio.epg.frontend.model.abstracts.ListContentItemAbstract;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import androidx.test.platform.app.InstrumentationRegistry;

/**
 * Watchlist jobs from the home screen's "Merkliste" on: the reminders set from broadcast details
 * and the VOD watchlist, each seen and deleted from in edit mode.
 */
public class WatchListTest extends AppTestBase
{
	/**
	 * This is set by every openWatchList call and is null before one. A screen rebuilt by hand is
	 * not tracked by it.
	 */
	private ActivityController<WatchListActivity> controller;

	/** Starts the app, logged in, and opens the watchlist from the home menu. */
	private WatchListActivity openWatchList() throws Exception
	{
		final MainActivity main = startApp();
		// The menu holds six entries only once the login has taken effect, and only then is the
		// Merkliste entry there to find.
		waitFor("the logged-in menu", () -> main.getListAdapter().getCount() == 6);
		ListView menu = main.getListView();
		for (int i = 0; i < menu.getCount(); i++)
		{
			// Entries are matched by their resolved text rather than by resource id, and every
			// match is tapped.
			if (main.getString(((MenuItemViewModel) menu.getAdapter().getItem(i)).getTitleResourceId()).equals("Merkliste"))
				menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
		}
		// Instead of following the start, the test builds the watchlist from the intent that main
		// started. This keeps the lifecycle under its control: setup runs create, start and
		// resume, and visible attaches the window.
		controller = Robolectric.buildActivity(WatchListActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible();
		return controller.get();
	}

	private static ExpandableListView list(WatchListActivity screen, int page)
	{
		// The fragment is taken from the pager's adapter by page index, and its root view must
		// already exist to hold the list.
		Fragment fragment = ((FragmentPagerAdapter) ((ViewPager) screen.findViewById(R.id.pager)).getAdapter()).getItem(page);
		return (ExpandableListView) fragment.getView().findViewById(android.R.id.list);
	}

	private static List<String> rows(ExpandableListView list)
	{
		List<String> titles = new ArrayList<String>();
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++)
		{
			for (int c = 0; c < adapter.getChildrenCount(g); c++)
				titles.add(((ListContentItemAbstract) adapter.getChild(g, c)).getTitle());
		}
		return titles;
	}

	private static void tap(ExpandableListView list, int child)
	{
		// Only children of group 0 are tapped. The packed child position is converted to the flat
		// position that performItemClick expects.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, child)), 0);
	}

	private static List<String> waitForRows(final ExpandableListView list, final int count) throws Exception
	{
		// The wait ends only when the count matches exactly, and the rows are then read again to
		// return them.
		waitFor(count + " rows", () -> rows(list).size() == count);
		return rows(list);
	}

	@Test
	public void remindersAreListedByTimeAndOpenTheirDetails() throws Exception
	{
		// Login and the three reminders are done before the screen opens, so the screen loads them
		// when it starts.
		ApplicationClient.login("anna", "anna123", false).get();
		for (ContentId id : Arrays.asList(broadcast("k1", 1, 9), broadcast("k1", 1, 7), broadcast("k2", 1, 6)))
			ApplicationClient.addToTvWatchList(id).get();
		WatchListActivity screen = openWatchList();
		ExpandableListView list = list(screen, 0);
		// By default the reminders are ordered by time, not in the order they were added.
		assertEquals(Arrays.asList("Quiz am Nachmittag", "Die Nachbarn vom Lindenhof", "Kommissar Brandt"), waitForRows(list, 3));
		assertEquals("Merkliste TV", screen.getSupportActionBar().getTitle());
		// The list is sorted A-Z and then switched back to time order, so tap index 2 hits the
		// last reminder by time. That is Kommissar Brandt, whose details must carry the id
		// broadcast("k1", 1, 9).
		shadowOf(screen).clickMenuItem(R.id.tv_optionsmenu_az);
		assertEquals(Arrays.asList("Die Nachbarn vom Lindenhof", "Kommissar Brandt", "Quiz am Nachmittag"), rows(list));
		shadowOf(screen).clickMenuItem(R.id.tv_optionsmenu_time);
		tap(list, 2);
		assertEquals(broadcast("k1", 1, 9), follow(screen, BroadcastDetailsActivity.class).getIntent().getSerializableExtra(BroadcastDetailsActivity.EXTRA_CONTENTITEMID));
	}

	@Test
	public void twoRemindersAreDeletedAtOnce() throws Exception
	{
		ApplicationClient.login("anna", "anna123", false).get();
		for (ContentId id : Arrays.asList(broadcast("k1", 1, 9), broadcast("k1", 1, 7), broadcast("k2", 1, 6)))
			ApplicationClient.addToTvWatchList(id).get();
		WatchListActivity screen = openWatchList();
		ExpandableListView list = list(screen, 0);
		waitForRows(list, 3);
		// The delete option starts edit mode: the page indicator is hidden, every row shows a
		// checkbox, and the delete button stays disabled until a row is checked.
		shadowOf(screen).clickMenuItem(R.id.tv_optionsmenu_delete);
		View button = screen.findViewById(R.id.tv_watchlist_button_delete);
		assertEquals(View.GONE, screen.findViewById(R.id.indicatorArea).getVisibility());
		assertEquals(View.VISIBLE, list.getExpandableListAdapter().getChildView(0, 0, false, null, list).findViewById(R.id.content_item_row_checkbox).getVisibility());
		assertFalse(button.isEnabled());
		// In edit mode these taps check the first two rows by time instead of opening their
		// details.
		tap(list, 0);
		tap(list, 1);
		button.performClick();
		// With two rows checked, the dialog shows the multi-row message, and answerDialog confirms
		// it.
		assertTrue(texts(answerDialog(screen, true)).contains(screen.getString(R.string.watchlist_tab_tv_delete_dialog_message_multi)));
		assertEquals(Arrays.asList("Kommissar Brandt"), waitForRows(list, 1));
		// The server's request log must contain the DELETE for the k2 reminder, which is the first
		// row by time.
		assertTrue(server.getRequests().contains("DELETE /userProfile/reminders/" + broadcast("k2", 1, 6).getShortId()));
		// Once the rows are deleted, edit mode ends: the indicator returns and the button area
		// hides.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.indicatorArea).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.tv_watchlist_buttons_area).getVisibility());
	}

	@Test
	public void deletedRemindersLeaveTheListWithoutWaitingForTheTimer() throws Exception
	{
		ApplicationClient.login("anna", "anna123", false).get();
		for (ContentId id : Arrays.asList(broadcast("k1", 1, 9), broadcast("k2", 1, 6)))
			ApplicationClient.addToTvWatchList(id).get();
		WatchListActivity screen = openWatchList();
		ExpandableListView list = list(screen, 0);
		waitForRows(list, 2);
		shadowOf(screen).clickMenuItem(R.id.tv_optionsmenu_delete);
		tap(list, 0);
		screen.findViewById(R.id.tv_watchlist_button_delete).performClick();
		assertEquals(Arrays.asList("Kommissar Brandt"), confirmWhilePaused(list));
	}

	@Test
	public void aDeletedVodEntryLeavesTheListWithoutWaitingForTheTimer() throws Exception
	{
		ApplicationClient.login("anna", "anna123", false).get();
		for (String movie : Arrays.asList("m1", "m2"))
			ApplicationClient.addToVodWatchList(new ContentId("dmm:" + movie)).get();
		WatchListActivity screen = openWatchList();
		((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(1);
		ExpandableListView list = list(screen, 1);
		waitForRows(list, 2);
		shadowOf(screen).clickMenuItem(R.id.vod_optionsmenu_delete);
		tap(list, 0);
		screen.findViewById(R.id.vod_watchlist_button_delete).performClick();
		assertEquals(Arrays.asList("Sommerliebe am See"), confirmWhilePaused(list));
	}

	/**
	 * Confirms the delete dialog with the screen paused under it, as on a device, so that its
	 * refresh timer stands still, and waits for the one row left.
	 */
	private List<String> confirmWhilePaused(ExpandableListView list) throws Exception
	{
		// The screen is paused while the dialog is answered, so waitForRows shows that the list
		// shrinks without any resume. Resuming afterwards returns the controller's screen to the
		// resumed state.
		controller.pause();
		answerDialog(controller.get(), true);
		List<String> rows = waitForRows(list, 1);
		controller.resume();
		return rows;
	}

	@Test
	public void backLeavesEditModeAfterTheScreenWasRecreated() throws Exception
	{
		ApplicationClient.login("anna", "anna123", false).get();
		ApplicationClient.addToTvWatchList(broadcast("k2", 1, 6)).get();
		WatchListActivity before = openWatchList();
		Bundle state = new Bundle();
		// State is saved from the first screen, and a new screen is built from the same intent and
		// that bundle, as if the activity had been recreated. The new screen is not the
		// controller's.
		InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(before, state);
		final WatchListActivity screen = Robolectric.buildActivity(WatchListActivity.class, before.getIntent()).setup(state).visible().get();
		// The wait searches the whole screen's texts for the reminder's title instead of a list
		// row.
		waitFor("the reminder", () -> texts(screen).contains("Quiz am Nachmittag"));
		shadowOf(screen).clickMenuItem(R.id.tv_optionsmenu_delete);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_watchlist_buttons_area).getVisibility());
		// In edit mode, back only leaves edit mode; it does not finish the screen.
		screen.onBackPressed();
		assertFalse(screen.isFinishing());
		assertEquals(View.GONE, screen.findViewById(R.id.tv_watchlist_buttons_area).getVisibility());
	}

	@Test
	public void theVodWatchlistIsListedAToZAndOpensItsDetails() throws Exception
	{
		ApplicationClient.login("anna", "anna123", false).get();
		for (String movie : Arrays.asList("m3", "m1", "m7"))
			ApplicationClient.addToVodWatchList(new ContentId("dmm:" + movie)).get();
		WatchListActivity screen = openWatchList();
		((ViewGroup) ((ViewGroup) screen.findViewById(R.id.indicator)).getChildAt(0)).getChildAt(1).performClick();
		assertEquals("Merkliste Video", screen.getSupportActionBar().getTitle());
		ExpandableListView list = list(screen, 1);
		// The entries are listed A-Z whatever their add order (m3, m1, m7). Row 1, Der letzte
		// Zeuge, must open the details for dmm:m3.
		assertEquals(Arrays.asList("Das Geheimnis von Burg Falkenstein", "Der letzte Zeuge", "Lachen ist Pflicht"), waitForRows(list, 3));
		tap(list, 1);
		assertEquals(new ContentId("dmm:m3"), follow(screen, VodDetailsActivity.class).getIntent().getSerializableExtra(VodDetailsActivity.EXTRA_CONTENTITEMID));
	}

	@Test
	public void backLeavesEditModeThenOneVodEntryIsDeleted() throws Exception
	{
		ApplicationClient.login("anna", "anna123", false).get();
		for (String movie : Arrays.asList("m1", "m2"))
			ApplicationClient.addToVodWatchList(new ContentId("dmm:" + movie)).get();
		WatchListActivity screen = openWatchList();
		((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(1);
		ExpandableListView list = list(screen, 1);
		waitForRows(list, 2);
		shadowOf(screen).clickMenuItem(R.id.vod_optionsmenu_delete);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.vod_watchlist_buttons_area).getVisibility());
		screen.onBackPressed();
		assertFalse(screen.isFinishing());
		assertEquals(View.GONE, screen.findViewById(R.id.vod_watchlist_buttons_area).getVisibility());
		shadowOf(screen).clickMenuItem(R.id.vod_optionsmenu_delete);
		tap(list, 0);
		screen.findViewById(R.id.vod_watchlist_button_delete).performClick();
		// Deleting a single entry asks with a message that names the checked title.
		assertTrue(texts(answerDialog(screen, true)).contains("Möchten Sie „Das Geheimnis von Burg Falkenstein“ von Ihrer Merkliste entfernen?"));
		assertEquals(Arrays.asList("Sommerliebe am See"), waitForRows(list, 1));
	}
}
