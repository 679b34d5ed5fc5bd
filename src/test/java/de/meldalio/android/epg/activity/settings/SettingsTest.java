/*
 * Walks the settings screens from the home screen and checks their effect elsewhere, mostly in the
 * TV guide. guideChannels opens the guide for tomorrow and reduces its broadcasts to channel
 * prefixes, so a channel choice, a drag or a favourites list is judged by which channels the guide
 * shows and in what order. Profile tests save through the screen, clear ServiceClientCache and
 * read the profile back through ApplicationClient. Failure tests stop the server before a load or
 * a save, answer the error dialog, and check that the screen has left its busy state.
 */
package de.meldalio.android.epg.activity.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.atinternet.tag.ATTag;

import de.meldalio.DateUtils;
import de.meldalio.android.epg.App;
import de.meldalio.android.epg.AppTestBase;
import de.meldalio.android.epg.R;
import de.meldalio.android.epg.activity.common.MainActivity;
import de.meldalio.android.epg.activity.dialog.DialogActivity;
import de.meldalio.android.epg.activity.tv.TvByHourActivity;
import de.meldalio.android.epg.viewmodel.MenuItemViewModel;
import de.meldalio.epg.backend.ServiceClientCache;
import de.meldalio.epg.backend.ServiceClientContext;
import de.meldalio.epg.common.ClearCacheReason;
import de.meldalio.epg.frontend.ApplicationClient;
import de.meldalio.epg.frontend.model.abstracts.ContentId;
import de.meldalio.epg.frontend.model.abstracts.ListContentItemAbstract;
import de.meldalio.epg.frontend.model.abstracts.RecordingProfileAbstract;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Settings jobs from the home screen on: the menu by login state, the channel lists and their use
 * in the guide, the reminder and recording profiles and the tracking opt-out.
 */
public class SettingsTest extends AppTestBase
{
	/**
	 * Builds a row view from the adapter and clicks it with the position as both index and id,
	 * which ListActivity passes on to the screen's item handler.
	 */
	private static void tap(ListActivity screen, int position)
	{
		ListView list = screen.getListView();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/**
	 * Each item's toString is taken as its row text, so the asserted menu labels come from the
	 * items' own string form.
	 */
	private static List<String> rows(ListActivity screen)
	{
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < screen.getListAdapter().getCount(); i++)
			rows.add(screen.getListAdapter().getItem(i).toString());
		return rows;
	}

	/** Presses Save, which has to be enabled. */
	private static void save(Activity screen, int button)
	{
		// performClick runs the listener even on a disabled view, so the enabled state is asserted
		// first to keep a disabled Save from passing silently.
		assertTrue(screen.findViewById(button).isEnabled());
		screen.findViewById(button).performClick();
	}

	private static SettingsMenuActivity openSettings(MainActivity main) throws Exception
	{
		// The settings screen is opened fresh from the options item on each call, so its entries
		// reflect the login state at that moment.
		shadowOf(main).clickMenuItem(R.id.default_optionsmenu_settings);
		final SettingsMenuActivity settings = follow(main, SettingsMenuActivity.class);
		waitFor("the settings menu", () -> settings.getListAdapter() != null);
		return settings;
	}

	/** The channels of the guide's broadcasts tomorrow from 20:00, in the guide's order. */
	private static List<String> guideChannels(MainActivity main) throws Exception
	{
		// The selected date is moved to tomorrow before the guide opens. The guide row is then
		// found by the localized title of each home menu item.
		Calendar tomorrow = DateUtils.getCurrentDay();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		App.setSelectedDate(tomorrow);
		for (int i = 0; i < main.getListAdapter().getCount(); i++)
		{
			if (main.getString(((MenuItemViewModel) main.getListAdapter().getItem(i)).getTitleResourceId()).equals("TV-Programm"))
				tap(main, i);
		}
		TvByHourActivity guide = follow(main, TvByHourActivity.class);
		final ExpandableListAdapter hours = ((ExpandableListView) guide.findViewById(android.R.id.list)).getExpandableListAdapter();
		List<String> channels = new ArrayList<String>();
		// The list is cleared on every attempt so retries do not pile up titles, and the wait ends
		// at the first read that finds any broadcast. Rows without a content id are skipped, and
		// only the part of the short id before the first dot is kept, so a short id such as k1.x
		// counts as channel k1.
		waitFor("the broadcasts", () -> {
			channels.clear();
			for (int g = 0; g < hours.getGroupCount(); g++)
			{
				for (int c = 0; c < hours.getChildrenCount(g); c++)
				{
					ContentId id = ((ListContentItemAbstract) hours.getChild(g, c)).getContentId();
					if (id != null)
						channels.add(id.getShortId().split("\\.")[0]);
				}
			}
			return !channels.isEmpty();
		});
		return channels;
	}

	@Test
	public void theMenuFollowsTheLogin() throws Exception
	{
		MainActivity main = startApp();
		// Without a login two entries show; after logging in, the reopened screen shows four.
		assertEquals(Arrays.asList("Senderlisten", "Datenschutz"), rows(openSettings(main)));
		ApplicationClient.login("anna", "anna123", false).get();
		assertEquals(Arrays.asList("Senderlisten", "Merkliste", "Aufnahmen", "Datenschutz"), rows(openSettings(main)));
	}

	@Test
	public void chosenChannelsDriveTheGuide() throws Exception
	{
		MainActivity main = startApp();
		SettingsMenuActivity settings = openSettings(main);
		tap(settings, 0);
		final SettingsUserChannelsOrderActivity order = follow(settings, SettingsUserChannelsOrderActivity.class);
		waitFor("the channels", () -> order.getListAdapter() != null && order.getListAdapter().getCount() == 4);
		shadowOf(order).clickMenuItem(R.id.settings_user_channel_order_optionsmenu_edit);
		final ChooseChannelsActivity choose = follow(order, ChooseChannelsActivity.class);
		waitFor("the groups", () -> choose.getExpandableListView().getExpandableListAdapter() != null);
		ExpandableListView groups = choose.getExpandableListView();
		// onChildClick is called directly on the second child of each of the first two groups, and
		// after saving the guide shows k1, k4 and k5.
		choose.onChildClick(groups, null, 0, 1, 0);
		choose.onChildClick(groups, null, 1, 1, 0);
		save(choose, R.id.settings_choose_channels_button_save);
		assertTrue(choose.isFinishing());
		assertEquals(Arrays.asList("k1", "k4", "k5"), guideChannels(main));
	}

	@Test
	public void aDraggedChannelMovesInTheGuide() throws Exception
	{
		MainActivity main = startApp();
		SettingsMenuActivity settings = openSettings(main);
		tap(settings, 0);
		final SettingsUserChannelsOrderActivity order = follow(settings, SettingsUserChannelsOrderActivity.class);
		waitFor("the channels", () -> order.getListView().getChildCount() == 4);
		ListView list = order.getListView();
		View first = list.getChildAt(0);
		View dragger = first.findViewById(R.id.row_settings_dragger);
		// The gesture presses at the horizontal centre of the first row's dragger handle, moves to
		// the vertical centre of the third row and lifts there, all with one timestamp. After
		// saving, the guide order puts k2 ahead of k1.
		float x = dragger.getLeft() + dragger.getWidth() / 2f;
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, first.getTop() + first.getHeight() / 2f, 0));
		View third = list.getChildAt(2);
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, third.getTop() + third.getHeight() / 2f, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, third.getTop() + third.getHeight() / 2f, 0));
		save(order, R.id.settings_channels_order_button_save);
		assertTrue(order.isFinishing());
		assertEquals(Arrays.asList("k2", "k1", "k4"), guideChannels(main));
	}

	@Test
	public void favouritesReplaceTheOwnList() throws Exception
	{
		ApplicationClient.login("anna", "anna123", false).get();
		MainActivity main = startApp();
		SettingsMenuActivity settings = openSettings(main);
		tap(settings, 0);
		final SettingsChannelListsMenuActivity lists = follow(settings, SettingsChannelListsMenuActivity.class);
		// The lists screen shows its two counts only after a login. Marking the first list's
		// checkbox and opening that list shows the favourites, and the guide then holds only k1
		// and k4.
		waitFor("the counts", () -> texts(lists).containsAll(Arrays.asList("(2)", "(4)")));
		lists.getListView().getChildAt(0).findViewById(R.id.listview_row_channellist_is_marked).performClick();
		tap(lists, 0);
		final SettingsFavouriteChannelsOrderActivity favourites = follow(lists, SettingsFavouriteChannelsOrderActivity.class);
		waitFor("the favourites", () -> texts(favourites).containsAll(Arrays.asList("Kanal Eins", "Filmkanal", favourites.getString(R.string.settings_favourites_order_infotext))));
		assertEquals(Arrays.asList("k1", "k4"), guideChannels(main));
	}

	@Test
	public void theReminderTimeIsSaved() throws Exception
	{
		ApplicationClient.login("anna", "anna123", false).get();
		MainActivity main = startApp();
		SettingsMenuActivity settings = openSettings(main);
		tap(settings, 1);
		final WatchlistSettingsActivity reminder = follow(settings, WatchlistSettingsActivity.class);
		waitFor("the profile", () -> texts(reminder).contains("15 Minuten vorher"));
		((SeekBar) reminder.findViewById(R.id.SeekBarRemindTime)).setProgress(2);
		// Seek bar step 2 is saved as a relative remind time of 60, which is read back after
		// ServiceClientCache is cleared with the restart reason.
		save(reminder, R.id.settings_watchlist_button_save);
		waitFor("the save", reminder::isFinishing);
		ServiceClientCache.clearCache(ClearCacheReason.ApplicationRestart);
		assertEquals(60, ApplicationClient.getReminderProfile().get().getRelativeRemindTime());
	}

	@Test
	public void theRecordingSettingsAreSaved() throws Exception
	{
		ApplicationClient.login("anna", "anna123", false).get();
		MainActivity main = startApp();
		SettingsMenuActivity settings = openSettings(main);
		tap(settings, 2);
		final RecordingSettingsActivity recording = follow(settings, RecordingSettingsActivity.class);
		final SeekBar followUp = recording.findViewById(R.id.SeekBarFollowUpTime);
		// A follow-up step of 1 is taken as the sign that the profile has loaded. Step 4 is saved
		// as a hard end pad of 60, and the first erase option as keepUntil "forever".
		waitFor("the profile", () -> followUp.getProgress() == 1);
		followUp.setProgress(4);
		ListView erase = recording.findViewById(R.id.ListViewEraseOptions);
		erase.performItemClick(erase.getChildAt(0), 0, 0);
		save(recording, R.id.settings_recordings_button_save);
		waitFor("the save", recording::isFinishing);
		ServiceClientCache.clearCache(ClearCacheReason.ApplicationRestart);
		RecordingProfileAbstract profile = ApplicationClient.getRecordingProfile().get();
		assertEquals(60, profile.getHardEndPad());
		assertEquals("forever", profile.getKeepUntil());
	}

	@Test
	public void noPageIsTaggedAfterTheOptOut() throws Exception
	{
		MainActivity main = startApp();
		assertTrue(ATTag.sentPages.contains("Enter_Startpage"));
		main.findViewById(R.id.overview_menu_privacy).performClick();
		AtiOptOutActivity optOut = follow(main, AtiOptOutActivity.class);
		optOut.findViewById(R.id.enable_ati_check).performClick();
		save(optOut, R.id.settings_atioptout_button_save);
		// Pages tagged before the opt-out are cleared, so the final check sees only what the
		// restarted app sends.
		ATTag.sentPages.clear();

		((App) RuntimeEnvironment.getApplication()).onCreate();
		// After App.onCreate is run again as a fresh start, the service URLs are set back to the
		// test server before the guide is opened.
		ServiceClientContext.instance.setCodiBaseServiceUrl(server.getBaseUrl());
		ServiceClientContext.instance.setTokenServiceUrl(server.getTokenUrl());
		guideChannels(startApp());
		assertEquals(new ArrayList<String>(), ATTag.sentPages);
	}

	@Test
	public void theChannelChoiceLeavesItsBusyStateWhenLoadingFails() throws Exception
	{
		MainActivity main = startApp();
		SettingsMenuActivity settings = openSettings(main);
		// The server stops before the order screen loads, so both it and the choose screen report
		// through a dialog. Each dialog is answered negatively, and the choose screen must then
		// hide its busy view and show its list.
		server.stop();
		tap(settings, 0);
		final SettingsUserChannelsOrderActivity order = follow(settings, SettingsUserChannelsOrderActivity.class);
		waitFor("the dialog", () -> shadowOf(order).peekNextStartedActivityForResult() != null);
		answerDialog(order, false);
		shadowOf(order).clickMenuItem(R.id.settings_user_channel_order_optionsmenu_edit);
		waitForStart(order, ChooseChannelsActivity.class);
		final ChooseChannelsActivity choose = follow(order, ChooseChannelsActivity.class);
		waitFor("the dialog", () -> shadowOf(choose).peekNextStartedActivityForResult() != null);
		answerDialog(choose, false);
		assertEquals(View.GONE, choose.findViewById(R.id.settings_choose_channels_busy).getVisibility());
		assertEquals(View.VISIBLE, choose.getExpandableListView().getVisibility());
	}

	@Test
	public void aFailedSaveCanBeTriedAgain() throws Exception
	{
		ApplicationClient.login("anna", "anna123", false).get();
		MainActivity main = startApp();
		SettingsMenuActivity settings = openSettings(main);
		tap(settings, 1);
		final WatchlistSettingsActivity reminder = follow(settings, WatchlistSettingsActivity.class);
		waitFor("the profile", () -> texts(reminder).contains("15 Minuten vorher"));
		((SeekBar) reminder.findViewById(R.id.SeekBarRemindTime)).setProgress(2);
		// The profile loads first and only then does the server stop, so only the save fails;
		// after the dialog, the busy view is gone and Save is enabled again for a retry.
		server.stop();
		save(reminder, R.id.settings_watchlist_button_save);
		waitFor("the dialog", () -> shadowOf(reminder).peekNextStartedActivityForResult() != null);
		answerDialog(reminder, false);
		assertEquals(View.GONE, reminder.findViewById(R.id.settings_watchlist_busy).getVisibility());
		assertTrue(reminder.findViewById(R.id.settings_watchlist_button_save).isEnabled());
	}

	@Test
	public void theOrderScreenReportsALostConnection() throws Exception
	{
		MainActivity main = startApp();
		SettingsMenuActivity settings = openSettings(main);
		server.stop();
		tap(settings, 0);
		final SettingsUserChannelsOrderActivity order = follow(settings, SettingsUserChannelsOrderActivity.class);
		waitFor("the dialog", () -> shadowOf(order).peekNextStartedActivityForResult() != null);
		DialogActivity dialog = answerDialog(order, false);
		// The dialog shown for a stopped server must carry the socket error message.
		assertEquals(order.getString(R.string.exception_socket_message), ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
	}
}
