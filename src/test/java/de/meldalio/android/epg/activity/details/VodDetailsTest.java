/*
 * Builds the details of the video store's first tip, checks cast and watchlist, and checks the
 * download choice for the "bernd" user. Screens that the details start are not launched
 * automatically. The tests take their intents from the shadow, build them with
 * Robolectric.buildActivity and hand the results back with receiveResult. The controller and the
 * selection request stay in fields, so that a test can resume the details or open the asset choice
 * after the setup helpers return. Queue and login state come from ApplicationClient and the test
 * server.
 */
package de.meldalio.android.epg.activity.details;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import de.meldalio.android.epg.AppTestBase;
import de.meldalio.android.epg.R;
import de.meldalio.android.epg.activity.common.LoginActivity;
import de.meldalio.android.epg.adapter.ListContentItemAdapter;
import de.meldalio.android.epg.activity.dialog.DialogActivity;
import de.meldalio.android.epg.activity.dialog.NotificationActivity;
import de.meldalio.android.epg.activity.videoload.VideoStoreTest;
import de.meldalio.android.epg.activity.videoload.VideoloadActivity;
import de.meldalio.epg.frontend.ApplicationClient;
import de.meldalio.epg.frontend.model.abstracts.ListContentItemAbstract;
import de.meldalio.epg.frontend.model.abstracts.MovieAssetAbstract;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** A video's details, opened from the video store's first tip: cast, watchlist and download. */
public class VodDetailsTest extends AppTestBase
{
	/**
	 * The controller of the details opened last, used to pause and resume them so the button icons
	 * are refreshed.
	 */
	private ActivityController<VodDetailsActivity> controller;
	/**
	 * Set by openDetailsAsSatUser. Its intent is what the tests use to build
	 * MovieAssetSelectionActivity themselves.
	 */
	private ShadowActivity.IntentForResult selectionRequest;

	/** The intent with which the video store's first tip opens its details. */
	private static Intent detailsIntent() throws Exception
	{
		// The intent is taken while the server is still up, so a test can stop the server
		// afterwards and still open the details from it.
		final VideoloadActivity store = VideoStoreTest.openVideoStore();
		final android.support.v4.view.ViewPager pager = store.findViewById(R.id.videoload_overview_recommendations_pager);
		waitFor("the tips", () -> pager.getAdapter().getCount() > 0);
		store.findViewById(R.id.viewpager_recommendations_item_rootlayout).performClick();
		Intent intent = shadowOf(store).getNextStartedActivity();
		assertEquals(VodDetailsActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private VodDetailsActivity openDetails() throws Exception
	{
		controller = Robolectric.buildActivity(VodDetailsActivity.class, detailsIntent()).setup().visible();
		final VodDetailsActivity details = controller.get();
		// A non-empty title is the sign that the details have finished loading.
		waitFor("the details", () -> ((TextView) details.findViewById(R.id.voddetails_title)).length() > 0);
		return details;
	}

	/** As the Sat user: the details of the first tip, whose download button opens the asset choice. */
	private VodDetailsActivity openDetailsAsSatUser() throws Exception
	{
		// "bernd" is the user for whom the download button appears. For "anna", a later test
		// expects it to be hidden.
		ApplicationClient.login("bernd", "bernd123", false).get();
		final VodDetailsActivity details = openDetails();
		final View download = details.findViewById(R.id.details_btn_download);
		waitFor("the download button", () -> download.getVisibility() == View.VISIBLE && download.isEnabled());
		download.performClick();
		selectionRequest = awaitStarted(details, MovieAssetSelectionActivity.class);
		// 4 is the request code the details use for the asset choice.
		assertEquals(4, selectionRequest.requestCode);
		return details;
	}

	/**
	 * Waits until the screen the activity started last is of the type. (Robolectric keeps every
	 * started screen in that list, the ones started with startActivity too.)
	 */
	private static ShadowActivity.IntentForResult awaitStarted(final Activity activity, final Class<?> type) throws Exception
	{
		// Both peeks read the same last entry without consuming it. The wait ends only when that
		// entry exists and names the expected class.
		waitFor(type.getSimpleName(), () -> shadowOf(activity).peekNextStartedActivityForResult() != null
				&& type.getName().equals(shadowOf(activity).peekNextStartedActivityForResult().intent.getComponent().getClassName()));
		return shadowOf(activity).peekNextStartedActivityForResult();
	}

	/** The text of the next notice the activity opens; the notice is closed again. */
	private static String awaitNotice(Activity activity) throws Exception
	{
		awaitStarted(activity, NotificationActivity.class);
		// Consumes the notice request before its text is read, so later waits see whatever is
		// started next.
		shadowOf(activity).getNextStartedActivityForResult();
		return notice(activity);
	}

	private static int icon(VodDetailsActivity details, int button)
	{
		return shadowOf(((ImageButton) details.findViewById(button)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void detailsShowTheTitleAndCast() throws Exception
	{
		VodDetailsActivity details = openDetails();
		// Cast and director appear as a label text followed by the names joined with a comma.
		assertTrue(texts(details).containsAll(Arrays.asList("Der letzte Zeuge", "Darsteller", "Max Stein, Ute Krämer", "Regie", "Frank Moll")));
	}

	@Test
	public void addToTheWatchlistAfterLoginThenRemoveAfterConfirming() throws Exception
	{
		final VodDetailsActivity details = openDetails();
		details.findViewById(R.id.details_btn_watchlist).performClick();
		awaitStarted(details, DialogActivity.class);
		answerDialog(details, true);
		// The login screen is built from the very intent the details started, and that same intent
		// is passed to receiveResult below.
		Intent loginIntent = awaitStarted(details, LoginActivity.class).intent;
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().visible().get();
		((TextView) login.findViewById(R.id.login_username)).setText("anna");
		((TextView) login.findViewById(R.id.login_password)).setText("anna123");
		login.findViewById(R.id.login_button).performClick();
		waitFor("the login", login::isFinishing);
		shadowOf(details).receiveResult(loginIntent, shadowOf(login).getResultCode(), null);
		waitFor("the active icon", () -> icon(details, R.id.details_btn_watchlist) == R.drawable.details_button_watchlist_active);
		// The trailing slash is part of the expected request line for adding to the watchlist.
		assertTrue(server.getRequests().contains("POST /userProfile/watchlist/"));

		details.findViewById(R.id.details_btn_watchlist).performClick();
		awaitStarted(details, DialogActivity.class);
		DialogActivity dialog = answerDialog(details, true);
		assertEquals(details.getString(R.string.voddetails_delete_dialog_watchlist_message), ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
		waitFor("the inactive icon", () -> icon(details, R.id.details_btn_watchlist) == R.drawable.details_button_watchlist);
		// The removal names the content id dmm:m3 percent-encoded, with the colon written as %3A.
		assertTrue(server.getRequests().contains("DELETE /userProfile/watchlist/dmm%3Am3"));
	}

	@Test
	public void aSatUserQueuesOneOfSeveralAssetsAndAnotherUserTypeSeesNoButton() throws Exception
	{
		final VodDetailsActivity details = openDetailsAsSatUser();
		final View download = details.findViewById(R.id.details_btn_download);
		final MovieAssetSelectionActivity selection = Robolectric.buildActivity(MovieAssetSelectionActivity.class, selectionRequest.intent).setup().visible().get();
		ListContentItemAdapter rows = (ListContentItemAdapter) selection.getExpandableListAdapter();
		assertTrue(texts(selection).containsAll(Arrays.asList("Leihen SD", "Leihen HD", "Kaufen HD")));
		// Of the three assets, the first SD rental is checked in advance, so pressing download
		// without a choice queues it.
		assertEquals("Leihen SD", rows.getCheckedChildren().get(0).getTitle());
		selection.findViewById(R.id.button_download).performClick();
		waitFor("the download", selection::isFinishing);
		// The queue entry is keyed by the video id "m3" and records the asset "m3-sd" that was
		// chosen.
		assertEquals("m3-sd", ApplicationClient.getDownloadQueue().get().data.getItem("m3", null).getAssetId());
		shadowOf(details).receiveResult(selectionRequest.intent, shadowOf(selection).getResultCode(), null);
		// The result alone does not change the icon here. A pause and resume follow, and only then
		// does the wait for the active icon run.
		controller.pause().resume();
		waitFor("the queued icon", () -> icon(details, R.id.details_btn_download) == R.drawable.details_button_download_active);

		// After switching to the other user and resuming again, the download button must be hidden
		// entirely.
		ApplicationClient.logout().get();
		ApplicationClient.login("anna", "anna123", false).get();
		controller.pause().resume();
		waitFor("the hidden button", () -> download.getVisibility() == View.GONE);
	}

	@Test
	public void anAssetWithoutTitleIsListedAsUntitled() throws Exception
	{
		openDetailsAsSatUser();
		MovieAssetSelectionActivity selection = Robolectric.buildActivity(MovieAssetSelectionActivity.class, selectionRequest.intent).setup().visible().get();
		assertTrue(texts(selection).containsAll(Arrays.asList("Ohne Titel", "Kaufen HD")));
		// Drains every request the selection started, and none of them may be a notice. An asset
		// without a title is shown as "Ohne Titel" and is not reported as an error.
		for (ShadowActivity.IntentForResult started; (started = shadowOf(selection).getNextStartedActivityForResult()) != null;)
			assertNotEquals(NotificationActivity.class.getName(), started.intent.getComponent().getClassName());
	}

	@Test
	public void failedDownloadsAreReported() throws Exception
	{
		final VodDetailsActivity details = openDetailsAsSatUser();
		final View download = details.findViewById(R.id.details_btn_download);
		final MovieAssetSelectionActivity selection = Robolectric.buildActivity(MovieAssetSelectionActivity.class, selectionRequest.intent).setup().visible().get();
		// With the tokens revoked, the download fails. The button must be enabled again so the
		// user can retry.
		server.revokeTokens();
		selection.findViewById(R.id.button_download).performClick();
		assertEquals(selection.getString(R.string.exception_invalid_grant), awaitNotice(selection));
		assertTrue(selection.findViewById(R.id.button_download).isEnabled());
		download.performClick();
		// A second download tap on the details now fails too, and is reported with the standard
		// error notice.
		assertEquals(details.getString(R.string.exception_standard_error), awaitNotice(details));
	}

	@Test
	public void withOnlyHdAssetsNothingIsPreselectedAndTheRowPickedThenIsQueued() throws Exception
	{
		openDetailsAsSatUser();
		// The choice as it is for a title whose assets are all HD.
		Intent intent = selectionRequest.intent;
		@SuppressWarnings("unchecked")
		ArrayList<MovieAssetAbstract> assets = (ArrayList<MovieAssetAbstract>) intent.getSerializableExtra(MovieAssetSelectionActivity.EXTRA_MOVIE_ASSETS);
		// Keeps only the HD assets and puts the list back into the intent before the selection is
		// built from it.
		assets.removeIf(asset -> !asset.isHd());
		intent.putExtra(MovieAssetSelectionActivity.EXTRA_MOVIE_ASSETS, assets);
		final MovieAssetSelectionActivity selection = Robolectric.buildActivity(MovieAssetSelectionActivity.class, intent).setup().visible().get();
		View download = selection.findViewById(R.id.button_download);
		download.performClick();
		// With nothing preselected, download does nothing, and the button stays enabled.
		assertTrue(download.isEnabled());
		ExpandableListView list = (ExpandableListView) selection.findViewById(android.R.id.list);
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		// The short id of the row just tapped is what the queue must record.
		String chosen = ((ListContentItemAbstract) list.getExpandableListAdapter().getChild(0, 0)).getContentId().getShortId();
		download.performClick();
		waitFor("the download", selection::isFinishing);
		assertEquals(chosen, ApplicationClient.getDownloadQueue().get().data.getItem("m3", null).getAssetId());
	}

	@Test
	public void backLeavesAfterATapOnTheImageOfDetailsThatFailedToLoad() throws Exception
	{
		Intent intent = detailsIntent();
		// The server is stopped after the intent was obtained, so only the details request itself
		// fails.
		server.stop();
		final VodDetailsActivity details = Robolectric.buildActivity(VodDetailsActivity.class, intent).setup().visible().get();
		waitFor("the error", () -> shadowOf(details).peekNextStartedActivityForResult() != null);
		// After the failed load, a tap on the image followed by back must finish the activity. It
		// must not merely leave a fullscreen view.
		details.findViewById(R.id.voddetails_image).performClick();
		details.onBackPressed();
		assertTrue(details.isFinishing());
	}
}
