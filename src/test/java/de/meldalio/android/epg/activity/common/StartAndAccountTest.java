/*
 * Drives the app from the splash screen through the home menu with Robolectric against the test
 * server that AppTestBase provides. Most tests start the app, act on a screen, then poll with
 * waitFor until the asynchronous result shows, such as a new menu row, a started dialog or a
 * finishing activity. Started screens are not launched by Robolectric. The tests read them from
 * the shadow's queue of started intents and feed results back with receiveResult, so each step
 * must consume or peek the right entry in order. ApplicationClient login state and App's crashed
 * flag are static and are changed directly by some tests.
 */
package de.meldalio.android.epg.activity.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import de.meldalio.android.epg.App;
import de.meldalio.android.epg.AppTestBase;
import de.meldalio.android.epg.R;
import de.meldalio.android.epg.activity.details.BroadcastDetailsActivity;
import de.meldalio.android.epg.activity.details.VodDetailsActivity;
import de.meldalio.android.epg.activity.dialog.DialogActivity;
import de.meldalio.epg.backend.ServiceClientContext;
import de.meldalio.epg.frontend.ApplicationClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Start and account jobs from the launcher on: splash to home, teasers, login, PIN login, logout,
 * info and the network error.
 */
public class StartAndAccountTest extends AppTestBase
{
	/**
	 * Turns the adapter's items into their displayed titles, so tests compare German menu text and
	 * not resource ids. For a logged-out user this gives [Tipps, TV-Programm, Videothek,
	 * Anmelden].
	 */
	private static List<String> menu(MainActivity main)
	{
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < main.getListAdapter().getCount(); i++)
			rows.add(main.getString(((de.meldalio.android.epg.viewmodel.MenuItemViewModel) main.getListAdapter().getItem(i)).getTitleResourceId()));
		return rows;
	}

	/**
	 * The row must be in the current menu. With the logged-out menu, "Anmelden" is found at
	 * position 3 and that position is clicked.
	 */
	private static void tapMenu(MainActivity main, String row)
	{
		ListView list = main.getListView();
		int position = menu(main).indexOf(row);
		// The view comes fresh from the adapter and is not looked up among the list's attached
		// children. The row id passed is the position itself.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Opens the login screen from the home menu and logs in; the result goes back to home. */
	private LoginActivity openLogin(MainActivity main)
	{
		tapMenu(main, "Anmelden");
		// Peek leaves the request in the shadow's queue. Only the request code is checked here,
		// and 3 is the code the home screen uses for login.
		ShadowActivity.IntentForResult request = shadowOf(main).peekNextStartedActivityForResult();
		assertEquals(3, request.requestCode);
		return follow(main, LoginActivity.class);
	}

	private void finishLogin(MainActivity main, LoginActivity login) throws Exception
	{
		// The login screen finishes on success, and its result code is then passed back to main by
		// hand, with no data, as onActivityResult would receive it.
		waitFor("the login", login::isFinishing);
		shadowOf(main).receiveResult(new Intent(main, LoginActivity.class), shadowOf(login).getResultCode(), null);
		// Pausing and resuming home gives the screen a lifecycle pass after the result. The wait
		// below then polls until the logged-in row appears.
		home.pause().resume();
		waitFor("the logged-in menu", () -> menu(main).contains("Abmelden"));
	}

	@Test
	public void splashLeadsToHomeWithTheLoggedOutMenu() throws Exception
	{
		MainActivity main = startApp();
		assertEquals(Arrays.asList("Tipps", "TV-Programm", "Videothek", "Anmelden"), menu(main));
	}

	@Test
	public void teaserCardsShowTheTipsAndOpenTheirDetails() throws Exception
	{
		final MainActivity main = startApp();
		final android.support.v4.view.ViewPager pager = main.findViewById(R.id.overview_recommendations_pager);
		waitFor("the teasers", () -> pager.getAdapter().getCount() > 0);
		// The home screen shows at most six teasers. Only the first card's root layout is clicked.
		assertTrue(pager.getAdapter().getCount() <= 6);
		main.findViewById(R.id.viewpager_recommendations_item_rootlayout).performClick();
		Intent details = shadowOf(main).getNextStartedActivity();
		String target = details.getComponent().getClassName();
		// A teaser may be a broadcast or a video, so either details screen is accepted. Both are
		// read with the same content-id extra key.
		assertTrue(target, target.equals(BroadcastDetailsActivity.class.getName()) || target.equals(VodDetailsActivity.class.getName()));
		assertNotNull(details.getSerializableExtra(BroadcastDetailsActivity.EXTRA_CONTENTITEMID));
	}

	@Test
	public void loginRefusesAWrongPasswordThenLogsInAndStaysOverARestart() throws Exception
	{
		final MainActivity main = startApp();
		final LoginActivity login = openLogin(main);
		((TextView) login.findViewById(R.id.login_username)).setText("anna");
		((TextView) login.findViewById(R.id.login_password)).setText("falsch");
		login.findViewById(R.id.login_button).performClick();
		waitFor("the error", () -> shadowOf(login).peekNextStartedActivity() != null);
		// The wrong password produces a notice and not a finish, so the same LoginActivity
		// instance is reused for the second attempt below.
		assertEquals(login.getString(R.string.exception_incorrect_credentials), notice(login));
		assertFalse(login.isFinishing());

		((TextView) login.findViewById(R.id.login_password)).setText("anna123");
		((android.widget.CheckBox) login.findViewById(R.id.login_stay_logged_in)).setChecked(true);
		login.findViewById(R.id.login_button).performClick();
		finishLogin(main, login);
		// Logging in adds Aufnahmen and Merkliste and replaces Anmelden with Abmelden.
		assertEquals(Arrays.asList("Tipps", "TV-Programm", "Videothek", "Aufnahmen", "Merkliste", "Abmelden"), menu(main));

		// a new process: App starts again from the stored settings
		((App) RuntimeEnvironment.getApplication()).onCreate();
		// The service context is pointed back at the test server after onCreate, so the restarted
		// app talks to the same server.
		ServiceClientContext.instance.setCodiBaseServiceUrl(server.getBaseUrl());
		ServiceClientContext.instance.setTokenServiceUrl(server.getTokenUrl());
		MainActivity restarted = startApp();
		waitFor("the logged-in menu", () -> menu(restarted).contains("Abmelden"));
	}

	@Test
	public void pinLoginRefusesAnEmptyPinThenUsesTheRegisteredLine() throws Exception
	{
		MainActivity main = startApp();
		final LoginActivity login = openLogin(main);
		// The PIN field is still empty here, so the first tap must be refused with the invalid-PIN
		// notice.
		login.findViewById(R.id.login_pin_button).performClick();
		waitFor("the error", () -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(login.getString(R.string.exception_invalid_pin), notice(login));
		assertFalse(login.isFinishing());

		((TextView) login.findViewById(R.id.login_pin)).setText("4567");
		login.findViewById(R.id.login_pin_button).performClick();
		finishLogin(main, login);
		// A successful PIN login must have asked the server for the registered line.
		assertTrue(server.getRequests().contains("GET /registration"));
	}

	@Test
	public void logoutAfterItsConfirmation() throws Exception
	{
		// Logging in through the client before the app starts means home opens with the logged-in
		// menu, without going through the login screen.
		ApplicationClient.login("anna", "anna123", false).get();
		final MainActivity main = startApp();
		waitFor("the logged-in menu", () -> menu(main).contains("Abmelden"));
		tapMenu(main, "Abmelden");
		waitFor("the question", () -> shadowOf(main).peekNextStartedActivityForResult() != null);
		answerDialog(main, true);
		waitFor("the logged-out menu", () -> menu(main).contains("Anmelden"));
		assertFalse(ApplicationClient.isUserLoggedIn().get());
	}

	@Test
	public void aConfirmedDialogWhoseResultCarriesNoTokenIsNoExit() throws Exception
	{
		ApplicationClient.login("anna", "anna123", false).get();
		final MainActivity main = startApp();
		waitFor("the logged-in menu", () -> menu(main).contains("Abmelden"));
		tapMenu(main, "Abmelden");
		waitFor("the question", () -> shadowOf(main).peekNextStartedActivityForResult() != null);
		// Unlike answerDialog, this takes the confirmation request off the queue and answers
		// RESULT_OK with an empty Intent that carries no extras. Logout must still happen, and the
		// app must not be marked as crashed.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		waitFor("the logged-out menu", () -> menu(main).contains("Anmelden"));
		assertFalse(App.isCrashed());
	}

	@Test
	public void aSplashRotatedWhileWaitingOpensHomeOnce() throws Exception
	{
		// The splash screen is recreated while its wait is still running, so both the first and
		// the recreated instance may schedule the step to home.
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup().visible();
		splash.recreate();
		// The wait runs on wall-clock time: 3000 ms after now, both display timers are expected to
		// have fired.
		final long end = System.currentTimeMillis() + 3000;
		waitFor("both display timers", () -> System.currentTimeMillis() > end);
		int homes = 0;
		// Drains every started intent and counts only those for MainActivity. Exactly one is
		// allowed, however many other screens were started.
		for (Intent started; (started = shadowOf(splash.get()).getNextStartedActivity()) != null; )
			homes += started.getComponent().getClassName().equals(MainActivity.class.getName()) ? 1 : 0;
		assertEquals(1, homes);
	}

	@Test
	public void infoFromTheOptionsMenu() throws Exception
	{
		MainActivity main = startApp();
		shadowOf(main).clickMenuItem(R.id.default_optionsmenu_info);
		InfoActivity info = follow(main, InfoActivity.class);
		assertTrue(texts(info).contains("Version 3.0.18"));
		assertTrue(texts(info).contains(info.getString(R.string.info_text)));
	}

	@Test
	public void anUnreachableServerShowsTheNetworkDialogWhoseConfirmationExits() throws Exception
	{
		// With the server stopped before start, the first request fails, and the home screen must
		// show the network dialog.
		server.stop();
		final MainActivity main = startApp();
		waitFor("the network dialog", () -> shadowOf(main).peekNextStartedActivityForResult() != null);
		DialogActivity dialog = answerDialog(main, true);
		assertEquals(main.getString(R.string.exception_socket_message), ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
		assertTrue(App.isCrashed());
		// The crashed flag is static, so it is cleared again for the tests that run after this
		// one.
		App.setCrashed(false);
	}
}
