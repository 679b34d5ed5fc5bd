/*
 * Drives the recording screens end to end under Robolectric against the server field from
 * AppTestBase. Each test logs in through ApplicationClient, opens broadcast details or the
 * recordings overview and clicks through the screens, then checks the notices, list rows, queued
 * activity starts and the requests the server logged. The helpers share one pattern: press empties
 * the started-activity queues before a click, the list helpers read child titles straight from the
 * ExpandableListAdapter, and a waitFor condition gates every step whose result arrives
 * asynchronously. Some tests seed recordings through ApplicationClient first, so their expected
 * row counts include those seeded entries.
 */
package de.meldalio.android.epg.activity.recordings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import de.meldalio.android.epg.AppTestBase;
import de.meldalio.android.epg.R;
import de.meldalio.android.epg.activity.common.MainActivity;
import de.meldalio.android.epg.activity.details.BroadcastDetailsActivity;
import de.meldalio.android.epg.activity.dialog.DialogActivity;
import de.meldalio.android.epg.activity.dialog.NotificationActivity;
import de.meldalio.android.epg.activity.dialog.ProgressDialogActivity;
import de.meldalio.android.epg.activity.dialog.UserPinActivity;
import de.meldalio.android.epg.viewmodel.MenuItemViewModel;
import de.meldalio.epg.backend.model.Recording;
import de.meldalio.epg.frontend.ApplicationClient;
import de.meldalio.epg.frontend.model.abstracts.ContentId;
import de.meldalio.epg.frontend.model.abstracts.ListContentItemAbstract;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Recording jobs: record and cancel from broadcast details, series, the PIN, conflicts and the
 * recordings screens reached from the home menu.
 */
public class RecordingsTest extends AppTestBase
{
	/** Clicks the view once the screen has forgotten what it started before, so waitForStart sees new screens only. */
	private static void press(Activity screen, int id)
	{
		// Robolectric's getNextStartedActivity and getNextStartedActivityForResult each remove the
		// entry they return, so looping until both give null drains both queues. Without this, an
		// intent left over from an earlier step could satisfy the next waitForStart.
		while (shadowOf(screen).getNextStartedActivity() != null || shadowOf(screen).getNextStartedActivityForResult() != null)
			;
		screen.findViewById(id).performClick();
	}

	/** Opens the broadcast's details and waits for its record button. */
	private static BroadcastDetailsActivity details(ContentId id) throws Exception
	{
		// The record button being enabled is the readiness signal; callers press record or
		// record-series only after this wait returns.
		Intent intent = new Intent().putExtra(BroadcastDetailsActivity.EXTRA_CONTENTITEMID, id);
		final BroadcastDetailsActivity details = Robolectric.buildActivity(BroadcastDetailsActivity.class, intent).setup().visible().get();
		waitFor("the record button", () -> details.findViewById(R.id.broadcastdetails_btn_record).isEnabled());
		return details;
	}

	/** Starts the app and opens the recordings overview from the home menu. */
	private RecordingsActivity openRecordings() throws Exception
	{
		final MainActivity main = startApp();
		// Six rows is the count read here as the logged-in menu, so the wait also confirms the
		// login took effect before the recordings row is looked up.
		waitFor("the logged-in menu", () -> main.getListAdapter().getCount() == 6);
		tapRow(main.getListView(), main.getString(R.string.overview_menu_recordings));
		return follow(main, RecordingsActivity.class);
	}

	/**
	 * Matches rows by the localized string of each MenuItemViewModel's title resource. Every
	 * matching row is clicked, each with a fresh row view from the adapter and the position as its
	 * id, and a title with no match clicks nothing.
	 */
	private static void tapRow(ListView menu, String title)
	{
		for (int i = 0; i < menu.getCount(); i++)
		{
			if (menu.getContext().getString(((MenuItemViewModel) menu.getAdapter().getItem(i)).getTitleResourceId()).equals(title))
				menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
		}
	}

	/**
	 * Flattens the adapter into child titles, group by group in adapter order, leaving out the
	 * group headers. Every child has to be a ListContentItemAbstract or the cast throws; for
	 * example, two groups with one and two children give three titles.
	 */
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

	/**
	 * The condition's list is discarded, and the returned list is a fresh read taken after the
	 * count matched.
	 */
	private static List<String> waitForRows(final ExpandableListView list, final int count) throws Exception
	{
		waitFor(count + " rows", () -> rows(list).size() == count);
		return rows(list);
	}

	/** Taps the row with the title. */
	private static void tap(ExpandableListView list, String title)
	{
		// The group and child indexes become a packed position, and that becomes the flat position
		// that performItemClick expects; the click passes a null view and id 0. Every child
		// carrying the title is clicked, so duplicate titles would each receive a click.
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++)
		{
			for (int c = 0; c < adapter.getChildrenCount(g); c++)
			{
				if (((ListContentItemAbstract) adapter.getChild(g, c)).getTitle().equals(title))
					list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
			}
		}
	}

	/**
	 * Records the broadcast built from ("k1", 1, 9) from its details, then cancels it from the
	 * planned list. The delete options item switches the list to picking, the tap picks the row,
	 * and the delete button opens a confirmation that is accepted.
	 */
	@Test
	public void aRecordedBroadcastIsScheduledAndCancelledThere() throws Exception
	{
		ApplicationClient.login("anna", "anna123", false).get();
		BroadcastDetailsActivity details = details(broadcast("k1", 1, 9));
		press(details, R.id.broadcastdetails_btn_record);
		waitForStart(details, NotificationActivity.class);
		assertEquals(details.getString(R.string.broadcastdetails_notification_recording_message), notice(details));

		RecordingsActivity overview = openRecordings();
		tapRow(overview.getListView(), overview.getString(R.string.recordings_overview_menu_singlerecordings));
		SingleRecordingsActivity scheduled = follow(overview, SingleRecordingsActivity.class);
		ExpandableListView list = (ExpandableListView) scheduled.findViewById(android.R.id.list);
		// Two rows show: the broadcast just recorded, and one the server already had scheduled.
		assertEquals(Arrays.asList("Kommissar Brandt", "Auslandsreporter"), waitForRows(list, 2));
		shadowOf(scheduled).clickMenuItem(R.id.tv_optionsmenu_delete);
		tap(list, "Kommissar Brandt");
		press(scheduled, R.id.recordings_button_delete);
		waitForStart(scheduled, DialogActivity.class);
		assertTrue(texts(answerDialog(scheduled, true)).contains("Möchten Sie „Kommissar Brandt“ löschen?"));
		assertEquals(Arrays.asList("Auslandsreporter"), waitForRows(list, 1));
		// The request log is the assertion message, so a failure shows every request that was sent
		// when no cancel POST is found.
		assertTrue(server.getRequests().toString(), server.getRequests().stream().anyMatch(r -> r.matches("POST /recordings/.*/cancel/")));
		waitForStart(scheduled, NotificationActivity.class);
		assertEquals(scheduled.getString(R.string.recordings_delete_success_text), notice(scheduled));
	}

	/**
	 * Same flow for a series: the record-series button, then the series list, where deleting must
	 * send a DELETE to /seriesRecordings/ and leave the list empty.
	 */
	@Test
	public void aRecordedSeriesIsDeletedFromTheSeriesList() throws Exception
	{
		ApplicationClient.login("anna", "anna123", false).get();
		BroadcastDetailsActivity details = details(broadcast("k1", 1, 7));
		press(details, R.id.broadcastdetails_btn_recordseries);
		waitForStart(details, NotificationActivity.class);
		assertEquals(details.getString(R.string.broadcastdetails_notification_series_recording_message), notice(details));

		RecordingsActivity overview = openRecordings();
		tapRow(overview.getListView(), overview.getString(R.string.recordings_overview_menu_seriesrecordings));
		SeriesRecordingsActivity series = follow(overview, SeriesRecordingsActivity.class);
		ExpandableListView list = (ExpandableListView) series.findViewById(android.R.id.list);
		assertEquals(Arrays.asList("Die Nachbarn vom Lindenhof"), waitForRows(list, 1));
		shadowOf(series).clickMenuItem(R.id.tv_optionsmenu_delete);
		tap(list, "Die Nachbarn vom Lindenhof");
		press(series, R.id.recordings_button_delete);
		waitForStart(series, DialogActivity.class);
		answerDialog(series, true);
		waitForRows(list, 0);
		assertTrue(server.getRequests().toString(), server.getRequests().stream().anyMatch(r -> r.startsWith("DELETE /seriesRecordings/")));
	}

	@Test
	public void aSixteenPlusBroadcastAsksForThePin() throws Exception
	{
		ApplicationClient.login("anna", "anna123", false).get();
		BroadcastDetailsActivity details = details(broadcast("k1", 1, 11));
		press(details, R.id.broadcastdetails_btn_record);
		waitForStart(details, UserPinActivity.class);
		// The queued request is read here so its intent can build the PIN screen, and its request
		// code is pinned to 9.
		ShadowActivity.IntentForResult request = shadowOf(details).getNextStartedActivityForResult();
		assertEquals(9, request.requestCode);
		final UserPinActivity pin = Robolectric.buildActivity(UserPinActivity.class, request.intent).setup().visible().get();
		TextView field = (TextView) pin.findViewById(R.id.userpin_pinfield);
		// An empty field is rejected first with the input error, then a wrong PIN gets the
		// invalid-PIN notice while the screen stays open; only the accepted PIN finishes it.
		press(pin, R.id.userpin_positiveButton);
		waitForStart(pin, NotificationActivity.class);
		assertEquals(pin.getString(R.string.userpin_error_message), notice(pin));
		field.setText("9999");
		press(pin, R.id.userpin_positiveButton);
		waitForStart(pin, NotificationActivity.class);
		assertEquals(pin.getString(R.string.exception_invalid_pin), notice(pin));
		assertFalse(pin.isFinishing());
		field.setText("1234");
		press(pin, R.id.userpin_positiveButton);
		waitFor("the PIN check", pin::isFinishing);
		// The two activities are built separately, so the PIN screen's result code and intent are
		// handed back to the details screen by receiveResult.
		shadowOf(details).receiveResult(request.intent, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
		waitForStart(details, NotificationActivity.class);
		assertEquals(details.getString(R.string.broadcastdetails_notification_recording_message), notice(details));
		// Exactly one scheduled recording may carry the title, so a second recording made from the
		// same result would fail the count.
		assertEquals(1, ApplicationClient.getRecordings(Recording.RecordingStateScheduled).get().data.stream()
				.filter(r -> r.getTitle().equals("Nachtfalter")).count());
	}

	@Test
	public void aThirdOverlappingRecordingOpensTheConflictScreen() throws Exception
	{
		ApplicationClient.login("anna", "anna123", false).get();
		// The two recordings seeded here make recording the broadcast from ("k4", 1, 10) start
		// RecordingConflictActivity instead of a notice.
		ApplicationClient.addSingleRecording(broadcast("k1", 1, 9)).get();
		ApplicationClient.addSingleRecording(broadcast("k2", 1, 8)).get();
		BroadcastDetailsActivity details = details(broadcast("k4", 1, 10));
		press(details, R.id.broadcastdetails_btn_record);
		waitForStart(details, RecordingConflictActivity.class);
		final RecordingConflictActivity conflict = follow(details, RecordingConflictActivity.class);
		ExpandableListView list = (ExpandableListView) conflict.findViewById(android.R.id.list);
		assertEquals(Arrays.asList("Das Erbe der Gräfin", "Das große Rätselraten", "Kommissar Brandt"), waitForRows(list, 3));
		View record = conflict.findViewById(R.id.button_record);
		// The record button stays disabled after one picked row and is enabled only after the
		// second.
		assertFalse(record.isEnabled());
		tap(list, "Das Erbe der Gräfin");
		assertFalse(record.isEnabled());
		tap(list, "Kommissar Brandt");
		assertTrue(record.isEnabled());
		record.performClick();
		waitFor("the resolution", conflict::isFinishing);
		List<String> scheduled = new ArrayList<String>();
		for (ListContentItemAbstract r : ApplicationClient.getRecordings(Recording.RecordingStateScheduled).get().data)
			scheduled.add(r.getTitle());
		// "Das große Rätselraten", the unpicked row, is no longer scheduled. "Auslandsreporter",
		// which the server held from the start, stays on the list.
		assertEquals(Arrays.asList("Kommissar Brandt", "Das Erbe der Gräfin", "Auslandsreporter"), scheduled);
	}

	@Test
	public void aFailedResolutionClosesItsProgressSoTheRetryShowsItsOwn() throws Exception
	{
		ApplicationClient.login("anna", "anna123", false).get();
		ApplicationClient.addSingleRecording(broadcast("k1", 1, 9)).get();
		ApplicationClient.addSingleRecording(broadcast("k2", 1, 8)).get();
		BroadcastDetailsActivity details = details(broadcast("k4", 1, 10));
		press(details, R.id.broadcastdetails_btn_record);
		waitForStart(details, RecordingConflictActivity.class);
		final RecordingConflictActivity conflict = follow(details, RecordingConflictActivity.class);
		ExpandableListView list = (ExpandableListView) conflict.findViewById(android.R.id.list);
		waitForRows(list, 3);
		tap(list, "Das Erbe der Gräfin");
		tap(list, "Kommissar Brandt");
		// Revoking the tokens makes the first resolution fail with the invalid-grant notice while
		// the conflict screen stays open.
		server.revokeTokens();
		press(conflict, R.id.button_record);
		waitForStart(conflict, NotificationActivity.class);
		assertEquals(conflict.getString(R.string.exception_invalid_grant), notice(conflict));

		// Logged in again, the user picks the same solution once more and retries.
		ApplicationClient.login("anna", "anna123", false).get();
		tap(list, "Kommissar Brandt");
		tap(list, "Kommissar Brandt");
		press(conflict, R.id.button_record);
		// The peek leaves the queue untouched; since press drained it just before, only a start
		// made by the retry can be found here.
		ShadowActivity.IntentForResult progress = shadowOf(conflict).peekNextStartedActivityForResult();
		// The null check turns a missing start into an assertion mismatch instead of a
		// NullPointerException.
		assertEquals(ProgressDialogActivity.class.getName(), progress == null ? null : progress.intent.getComponent().getClassName());
		waitFor("the resolution", conflict::isFinishing);
	}

	@Test
	public void cancelledRecordingsLeaveTheListWhileTheNoticeCoversIt() throws Exception
	{
		ApplicationClient.login("anna", "anna123", false).get();
		ApplicationClient.addSingleRecording(broadcast("k1", 1, 9)).get();
		RecordingsActivity overview = openRecordings();
		tapRow(overview.getListView(), overview.getString(R.string.recordings_overview_menu_singlerecordings));
		// The screen is built by hand from the overview's started intent, so that the
		// ActivityController is kept and can pause it below.
		ActivityController<SingleRecordingsActivity> controller = Robolectric.buildActivity(SingleRecordingsActivity.class, shadowOf(overview).getNextStartedActivity()).setup().visible();
		SingleRecordingsActivity scheduled = controller.get();
		ExpandableListView list = (ExpandableListView) scheduled.findViewById(android.R.id.list);
		// One seeded recording plus the one already on the server gives two rows.
		waitForRows(list, 2);
		shadowOf(scheduled).clickMenuItem(R.id.tv_optionsmenu_delete);
		tap(list, "Kommissar Brandt");
		press(scheduled, R.id.recordings_button_delete);
		waitForStart(scheduled, DialogActivity.class);
		// The dialog and then the notice cover the list, which stays paused, so no refresh timer runs.
		controller.pause();
		answerDialog(scheduled, true);
		assertEquals(Arrays.asList("Auslandsreporter"), waitForRows(list, 1));
	}

	@Test
	public void aSixteenPlusRecordingIsCancelledAfterThePin() throws Exception
	{
		ApplicationClient.login("anna", "anna123", false).get();
		// The broadcast is seeded as already recorded, using the result of a PIN check, so
		// pressing record asks for confirmation and then for the PIN before cancelling.
		ApplicationClient.addSingleRecording(broadcast("k1", 1, 11), ApplicationClient.checkUserPin("1234").get()).get();
		BroadcastDetailsActivity details = details(broadcast("k1", 1, 11));
		press(details, R.id.broadcastdetails_btn_record);
		waitForStart(details, DialogActivity.class);
		answerDialog(details, true);
		waitForStart(details, UserPinActivity.class);
		ShadowActivity.IntentForResult request = shadowOf(details).getNextStartedActivityForResult();
		final UserPinActivity pin = Robolectric.buildActivity(UserPinActivity.class, request.intent).setup().visible().get();
		((TextView) pin.findViewById(R.id.userpin_pinfield)).setText("1234");
		press(pin, R.id.userpin_positiveButton);
		waitFor("the PIN check", pin::isFinishing);
		shadowOf(details).receiveResult(request.intent, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
		// The wait ends only once no scheduled recording carries the title.
		waitFor("the cancel", () -> ApplicationClient.getRecordings(Recording.RecordingStateScheduled).get().data.stream()
				.noneMatch(r -> r.getTitle().equals("Nachtfalter")));
	}

	@Test
	public void theOverviewCountsTheRecordings() throws Exception
	{
		ApplicationClient.login("anna", "anna123", false).get();
		final RecordingsActivity overview = openRecordings();
		// The appearance of "(0)" is taken as the counts having loaded.
		waitFor("the counts", () -> texts(overview).contains("(0)"));
		// The sublist runs from the first label through the last, which the + 1 makes inclusive,
		// so each label is checked alongside the count that follows it.
		assertEquals(Arrays.asList("Aufgenommene Sendungen", "(1)", "Geplante Aufnahmen", "(1)", "Serienaufnahmen", "(0)", "Aufnahme planen"),
				texts(overview).subList(texts(overview).indexOf("Aufgenommene Sendungen"), texts(overview).indexOf("Aufnahme planen") + 1));
	}

	@Test
	public void aCompletedRecordingIsDeleted() throws Exception
	{
		ApplicationClient.login("anna", "anna123", false).get();
		RecordingsActivity overview = openRecordings();
		tapRow(overview.getListView(), overview.getString(R.string.recordings_overview_menu_completedrecordings));
		CompletedRecordingsActivity completed = follow(overview, CompletedRecordingsActivity.class);
		ExpandableListView list = (ExpandableListView) completed.findViewById(android.R.id.list);
		assertEquals(Arrays.asList("Kommissar Brandt"), waitForRows(list, 1));
		shadowOf(completed).clickMenuItem(R.id.tv_optionsmenu_delete);
		tap(list, "Kommissar Brandt");
		press(completed, R.id.recordings_button_delete);
		waitForStart(completed, DialogActivity.class);
		answerDialog(completed, true);
		waitForRows(list, 0);
		// A completed recording is removed with a DELETE on /recordings/, unlike the cancel POST
		// used for a planned one.
		assertTrue(server.getRequests().toString(), server.getRequests().stream().anyMatch(r -> r.startsWith("DELETE /recordings/")));
	}
}
