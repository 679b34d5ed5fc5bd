/*
 * Base for Robolectric app tests. Before each test it starts a new BackendServer, points the app
 * at it and clears the static caches, open notices and sent analytics pages, so that no test sees
 * another's state; after each test the server stops. The static helpers drive the UI on the test
 * thread: startApp goes from splash to home, waitFor pumps the main looper until a condition
 * holds, follow and answerDialog build the activity the last intent started, and notice and texts
 * read what is on screen.
 */
package de.meldalio.android.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.atinternet.tag.ATTag;

import de.meldalio.CacheHashMap;
import de.meldalio.DateUtils;
import de.meldalio.android.epg.activity.common.MainActivity;
import de.meldalio.android.epg.activity.common.SplashActivity;
import de.meldalio.android.epg.activity.dialog.DialogActivity;
import de.meldalio.android.epg.activity.dialog.NotificationActivity;
import de.meldalio.epg.backend.ServiceAccountManager;
import de.meldalio.epg.backend.ServiceClientCache;
import de.meldalio.epg.backend.ServiceClientContext;
import de.meldalio.epg.common.ClearCacheReason;
import de.meldalio.epg.frontend.model.abstracts.ContentId;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import stubs.backend.BackendServer;

/**
 * Runs the app as Robolectric makes it from the manifest, against the backend replacement, which
 * the app is pointed at through ServiceClientContext's setters as the start driver does.
 */
@RunWith(EpgTestRunner.class)
public abstract class AppTestBase
{
	protected BackendServer server;

	@Before
	public void startBackend() throws Exception
	{
		// The URLs are set right after the start, before any client call of the test.
		server = BackendServer.start();
		ServiceClientContext.instance.setCodiBaseServiceUrl(server.getBaseUrl());
		ServiceClientContext.instance.setTokenServiceUrl(server.getTokenUrl());
		// Caches and open notices are static and outlive the App of an earlier test, as they
		// would not outlive a process.
		for (Field field : ServiceClientCache.class.getDeclaredFields())
		{
			// Only fields whose declared type is exactly CacheHashMap are cleared, each one
			// through reflection.
			if (field.getType() == CacheHashMap.class)
			{
				// The fields are not public, so access has to be opened before get.
				field.setAccessible(true);
				((CacheHashMap<?, ?>) field.get(null)).clear();
			}
		}
		// Clears the account state as a restart of the application would.
		ServiceAccountManager.clearCache(ClearCacheReason.ApplicationRestart);
		// Private static set of open notices, reached through reflection and emptied so notices
		// from an earlier test don't carry over.
		Field notices = NotificationActivity.class.getDeclaredField("activeNotifications");
		notices.setAccessible(true);
		((Set<?>) notices.get(null)).clear();
		// Emptied so that assertions on sent pages see only this test's pages.
		ATTag.sentPages.clear();
	}

	@After
	public void stopBackend()
	{
		server.stop();
	}

	/** The home screen's controller, once startApp has run. */
	protected static ActivityController<MainActivity> home;

	/** Starts the app from its launcher and returns the home screen once its menu is there. */
	protected static MainActivity startApp() throws Exception
	{
		// setup takes the splash through create and resume; it starts the home screen later, so
		// its intent has to be awaited.
		final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().visible().get();
		waitFor("the home screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
		// MainActivity is built from the intent the splash issued, so its extras reach it;
		// getNextStartedActivity consumes that intent.
		home = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().visible();
		final MainActivity main = home.get();
		// The home screen counts as ready once its list adapter exists.
		waitFor("the menu", () -> main.getListAdapter() != null);
		return main;
	}

	/** Waits until the activity that the given one started last is of the type. */
	protected static void waitForStart(final Activity from, final Class<?> type) throws Exception
	{
		waitFor(type.getSimpleName(), () -> {
			// Peeks without consuming, so that follow can still take the intent afterwards.
			Intent intent = shadowOf(from).peekNextStartedActivity();
			return intent != null && intent.getComponent().getClassName().equals(type.getName());
		});
	}

	/** The full id of a broadcast of the replacement's daily schedule, days from today. */
	protected static ContentId broadcast(String channel, int days, int slot) throws Exception
	{
		// Today at local midnight, moved by days; e.g. channel 'ard', one day and slot 3 give
		// 'ard.' plus tomorrow as yyyyMMdd plus '.3'.
		Calendar day = DateUtils.getCurrentDay();
		day.add(Calendar.DAY_OF_MONTH, days);
		return new ContentId(de.meldalio.epg.backend.model.ContentId.ContentTypeBroadcast, channel + "." + DateUtils.dateTimeToString(day, "yyyyMMdd") + "." + slot);
	}

	/**
	 * Runs the UI thread's messages until the condition holds, moving the UI clock on with the
	 * real one, so that the screens' refresh timers tick.
	 */
	protected static void waitFor(String what, Callable<Boolean> condition) throws Exception
	{
		// Twenty seconds of wall-clock time, not of UI time.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end)
		{
			// Advances the paused main looper by 20 ms of UI time and runs the messages that fall
			// due, while the background task threads run for real.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call())
				return;
			// A short real sleep lets the background threads progress between looper turns.
			Thread.sleep(10);
		}
		fail("Timed out waiting for " + what);
	}

	/** Creates and shows the activity that the given one started last, which must be of the type. */
	protected static <T extends Activity> T follow(Activity from, Class<T> type)
	{
		// Consumes the intent and asserts its class first, so a wrong screen fails clearly instead
		// of being built.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().visible().get();
	}

	/**
	 * Shows the dialog that the caller opened last, presses its positive or negative button and
	 * hands its result back to the caller.
	 */
	protected static DialogActivity answerDialog(Activity caller, boolean positive)
	{
		// Takes the request made for a result, so that the dialog's answer can be routed back
		// under the same intent.
		ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
		DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, request.intent).setup().visible().get();
		dialog.findViewById(positive ? R.id.dialog_positiveButton : R.id.dialog_negativeButton).performClick();
		// receiveResult finds the request by its intent and delivers the dialog's result code and
		// data to the caller.
		shadowOf(caller).receiveResult(request.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		return dialog;
	}

	/** The text of the notice the activity showed last; the notice is closed again. */
	protected static String notice(Activity activity)
	{
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(NotificationActivity.class.getName(), intent.getComponent().getClassName());
		// Only setup, not visible: the text is read straight from the view tree.
		ActivityController<NotificationActivity> notification = Robolectric.buildActivity(NotificationActivity.class, intent).setup();
		String text = ((TextView) notification.get().findViewById(R.id.dialog_message)).getText().toString();
		notification.get().findViewById(R.id.dialog_positiveButton).performClick();
		// Ends the notice's lifecycle once the button has closed it.
		notification.destroy();
		return text;
	}

	/** The texts of every visible TextView on the screen, in layout order. */
	protected static List<String> texts(Activity activity)
	{
		List<String> texts = new ArrayList<String>();
		collectTexts(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collectTexts(View view, List<String> texts)
	{
		// A hidden or gone view hides its whole subtree, so the recursion stops here.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		// Depth-first over the children, which gives the texts in layout order.
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
		}
	}
}
