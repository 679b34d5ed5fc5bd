/*
 * Opens broadcast details by tapping a row in the TV guide screens that TvGuideTest's helpers
 * open. It then checks the detail texts, the fullscreen image and the reminder (watchlist) button
 * against the test server. The row tapped last is kept in a field, so a test can later check that
 * the guide's own view model was marked and that the server saw a request for its content id. One
 * test replaces the static RestClient.instance with a proxy, so that only reminder posts fail.
 */
package de.meldalio.android.epg.activity.details;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ExpandableListActivity;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import de.meldalio.android.epg.AppTestBase;
import de.meldalio.android.epg.R;
import de.meldalio.android.epg.activity.common.LoginActivity;
import de.meldalio.android.epg.activity.dialog.DialogActivity;
import de.meldalio.android.epg.activity.dialog.NotificationActivity;
import de.meldalio.android.epg.activity.tv.TvByChannelActivity;
import de.meldalio.android.epg.activity.tv.TvByHourActivity;
import de.meldalio.android.epg.activity.tv.TvGuideTest;
import de.meldalio.android.epg.viewmodel.EpgDataViewModel;
import de.meldalio.epg.frontend.ApplicationClient;
import de.meldalio.epg.frontend.model.abstracts.ListContentItemAbstract;
import de.meldalio.http.client.IRestClient;
import de.meldalio.http.client.RestClient;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import org.junit.Test;

/** Broadcast details from the guide: the view and the reminder. */
public class BroadcastDetailsTest extends AppTestBase
{
	/**
	 * The guide screen opened by openDetails; it is kept so that a test can go on from it to the
	 * channel view.
	 */
	private TvByHourActivity guide;

	/**
	 * The guide row that openDetails tapped last. After a reminder is set, this same object must
	 * report isOnWatchlist.
	 */
	private ListContentItemAbstract row;

	/** Opens tomorrow's "Kommissar Brandt" from the guide. */
	private BroadcastDetailsActivity openDetails() throws Exception
	{
		// Day 1 is tomorrow, and the group is the one TvGuideTest.hour finds for 20, where
		// "Kommissar Brandt" is listed.
		guide = TvGuideTest.openGuide();
		TvGuideTest.pickDay(guide, 1);
		return openDetails(guide, TvGuideTest.hour(guide.getExpandableListView(), 20), "Kommissar Brandt");
	}

	/** Taps the row of the group with the title (null: the one on air). */
	private BroadcastDetailsActivity openDetails(ExpandableListActivity screen, int group, String title) throws Exception
	{
		ExpandableListView list = screen.getExpandableListView();
		List<ListContentItemAbstract> rows = TvGuideTest.rows(list, group);
		int child = 0;
		// With a title, this stops at the first row of that title. A missing title runs past the
		// end and throws. With null, it moves on while the next row has already started, so it
		// stops at the row on air. Example: rows at 18:00, 19:30 and 21:00 with now at 20:10 stop
		// at child 1, 19:30. At least one later row must follow the one on air.
		while (title == null ? rows.get(child + 1).getStartTime().before(new Date()) : !rows.get(child).getTitle().equals(title))
			child++;
		row = rows.get(child);
		// ExpandableListView clicks take a flat position, so the child's packed position is
		// converted first.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), child);
		final BroadcastDetailsActivity details = follow(screen, BroadcastDetailsActivity.class);
		// An enabled watchlist button is the sign that the details have finished loading.
		waitFor("the details", () -> details.findViewById(R.id.details_btn_watchlist).isEnabled());
		return details;
	}

	private static void waitForIcon(final BroadcastDetailsActivity details, final int icon) throws Exception
	{
		// Both conditions must hold at once: the button must be enabled again and show the
		// expected drawable.
		waitFor("the icon", () -> details.findViewById(R.id.details_btn_watchlist).isEnabled()
				&& shadowOf(((android.widget.ImageButton) details.findViewById(R.id.details_btn_watchlist)).getDrawable()).getCreatedFromResId() == icon);
	}

	@Test
	public void theDetailsOfABroadcast() throws Exception
	{
		BroadcastDetailsActivity details = openDetails();
		List<String> texts = texts(details);
		assertTrue(texts.contains("Kommissar Brandt"));
		assertTrue(texts.contains("Schatten am Hafen"));
		assertTrue(texts.contains("Ein toter Hafenarbeiter führt Brandt zu Schmugglern."));
		assertTrue(details.findViewById(R.id.broadcastdetails_btn_record).isEnabled());
		assertTrue(details.findViewById(R.id.broadcastdetails_btn_recordseries).isEnabled());
		// Tapping the image switches to the fullscreen view. Back must then return to the details
		// and not finish the activity.
		details.findViewById(R.id.broadcastdetails_image).performClick();
		assertEquals(View.VISIBLE, details.findViewById(R.id.fullscreen_content).getVisibility());
		details.onBackPressed();
		assertEquals(View.VISIBLE, details.findViewById(R.id.details_content).getVisibility());
		assertFalse(details.isFinishing());
	}

	@Test
	public void aReminderIsSetMarkedAndRemoved() throws Exception
	{
		ApplicationClient.login("anna", "anna123", false).get();
		final BroadcastDetailsActivity details = openDetails();
		details.findViewById(R.id.details_btn_watchlist).performClick();
		// Setting a reminder first shows a notice naming the 15-minute lead time.
		waitForStart(details, NotificationActivity.class);
		assertEquals("Sie werden 15 Minuten vor Beginn erinnert.", notice(details));
		// Takes the notice off the queue, so the next started dialog can be told apart from it.
		shadowOf(details).getNextStartedActivityForResult();
		waitForIcon(details, R.drawable.details_button_watchlist_active);
		waitFor("the mark in the guide", () -> {
			// Each poll advances the main looper by one second, so that posted work runs and
			// reaches the guide's row model.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return ((EpgDataViewModel) row).isOnWatchlist();
		});

		details.findViewById(R.id.details_btn_watchlist).performClick();
		// Removing a reminder asks for confirmation first. Only after that is the DELETE sent with
		// the row's short id.
		waitForStart(details, DialogActivity.class);
		answerDialog(details, true);
		waitForIcon(details, R.drawable.details_button_watchlist);
		assertTrue(server.getRequests().contains("DELETE /userProfile/reminders/" + row.getContentId().getShortId()));
	}

	@Test
	public void aReminderAsksToLogInFirst() throws Exception
	{
		final BroadcastDetailsActivity details = openDetails();
		// Without a login, the button opens a dialog. Confirming it must lead on to the login
		// screen.
		details.findViewById(R.id.details_btn_watchlist).performClick();
		waitForStart(details, DialogActivity.class);
		TextView message = answerDialog(details, true).findViewById(R.id.dialog_message);
		assertEquals(details.getString(R.string.broadcastdetails_login_dialog_watchlist_message), message.getText().toString());
		waitForStart(details, LoginActivity.class);
	}

	@Test
	public void aFailedReminderForABroadcastOnAirIsReported() throws Exception
	{
		ApplicationClient.login("anna", "anna123", false).get();
		guide = TvGuideTest.openGuide();
		shadowOf(guide).clickMenuItem(R.id.tv_by_hour_optionsmenu_channels);
		// Group 0 of the channel view and a null title select the broadcast on air now.
		BroadcastDetailsActivity details = openDetails(follow(guide, TvByChannelActivity.class), 0, null);
		final IRestClient rest = RestClient.instance;
		// The proxy throws only for a post whose first argument mentions /reminders/. Every other
		// call is passed on to the client saved above.
		RestClient.instance = (IRestClient) Proxy.newProxyInstance(IRestClient.class.getClassLoader(), new Class<?>[] { IRestClient.class }, (proxy, method, args) -> {
			if (method.getName().equals("post") && args[0].toString().contains("/reminders/"))
				throw new IOException("refused");
			return method.invoke(rest, args);
		});
		details.findViewById(R.id.details_btn_watchlist).performClick();
		waitForStart(details, DialogActivity.class);
		// The failed reminder is reported as a socket error dialog, which this test declines.
		TextView message = answerDialog(details, false).findViewById(R.id.dialog_message);
		assertEquals(details.getString(R.string.exception_socket_message), message.getText().toString());
	}
}
