/*
 * Each test prepares device or server state, runs the app through startApp or onCreate, and then
 * checks the outcome through files, ApplicationClient calls, notices or the menu.
 */
package de.meldalio.android.epg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.TextView;

import com.atinternet.tag.ATTag;

import de.meldalio.android.epg.activity.common.MainActivity;
import de.meldalio.android.epg.activity.dialog.NotificationActivity;
import de.meldalio.android.epg.activity.recordings.CompletedRecordingsActivity;
import de.meldalio.android.epg.activity.recordings.RecordingsActivity;
import de.meldalio.android.epg.upgrade.EpgSQLiteOpenHelper;
import de.meldalio.android.util.tagging.ATInternetAnalyticsChapterPages;
import de.meldalio.epg.frontend.ApplicationClient;
import de.meldalio.epg.frontend.model.abstracts.ChannelAbstract;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The jobs that run without a screen of their own: the settings migration, the update notice,
 * the lost login and the copy of the licence notices.
 */
public class BackgroundJobsTest extends AppTestBase
{
	@Test
	public void anOldDatabaseGivesTheSameChannelListAndIsDeleted() throws Exception
	{
		// The old values of the properties table were encrypted with a key made from the
		// device's ids through SHA1PRNG, which this host can't make again: the table stays empty.
		File file = RuntimeEnvironment.getApplication().getDatabasePath(EpgSQLiteOpenHelper.DATABASE_NAME);
		// Creates the databases folder so that the old file lies where the app looks for it.
		file.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		old.execSQL("CREATE TABLE properties (propertyName TEXT, propertyValue TEXT)");
		old.execSQL("CREATE TABLE channel (channelId TEXT, userChannelIndex INTEGER)");
		// The rows are inserted out of index order; the expected list k2, k3, k4 is indexes 1 to 3
		// in index order, and k5 at index 0 is not in it.
		for (Object[] row : new Object[][] { { "k3", 2 }, { "k5", 0 }, { "k2", 1 }, { "k4", 3 } })
		{
			ContentValues channel = new ContentValues();
			channel.put("channelId", (String) row[0]);
			channel.put("userChannelIndex", (Integer) row[1]);
			old.insert("channel", null, channel);
		}
		old.close();

		startApp();
		// The old file is gone once startup is over, so the migration ran during the start.
		assertFalse(file.exists());
		List<String> channels = new ArrayList<String>();
		// get blocks until the channel list has loaded.
		for (ChannelAbstract channel : ApplicationClient.getCurrentUserChannelList().get().data)
			channels.add(channel.getChannelId());
		assertEquals(Arrays.asList("k2", "k3", "k4"), channels);
	}

	@Test
	public void theUpdateNoticeShowsOnceWithinItsInterval() throws Exception
	{
		// Published before the start, so that the check at startup finds it.
		server.publishUpdateInfo();
		final MainActivity main = startApp();
		waitFor("the update notice", () -> shadowOf(main).peekNextStartedActivity() != null);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(NotificationActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<NotificationActivity> notice = Robolectric.buildActivity(NotificationActivity.class, intent).setup();
		TextView message = notice.get().findViewById(de.meldalio.android.epg.R.id.dialog_message);
		assertTrue(message.getText().toString().length() > 0);
		assertTrue(message.getMovementMethod() != null);
		notice.get().findViewById(de.meldalio.android.epg.R.id.dialog_positiveButton).performClick();
		notice.destroy();

		// A second pass through resume, after which no new notice may have been started.
		home.pause().resume();
		Thread.sleep(3000);
		// The condition holds at once, so this runs just one 20 ms looper turn for work that was
		// posted.
		waitFor("the reload", () -> true);
		assertNull(shadowOf(main).peekNextStartedActivity());
		// another file name is asked for anew, not answered with this file's notice
		assertNull(ApplicationClient.getUpdateInfo("updateinfo-other.json").get());
	}

	@Test
	public void aRefusedRefreshTokenEndsTheLogin() throws Exception
	{
		ApplicationClient.login("anna", "anna123", true).get();
		final MainActivity main = startApp();
		// Six menu entries when logged in; the final wait expects four once logged out.
		waitFor("the logged-in menu", () -> main.getListAdapter().getCount() == 6);
		// the session ends on the server: the next call's token and its refresh are refused
		server.revokeTokens();
		// Menu item 3 opens the recordings, whose item 0 opens the completed ones; their load
		// meets the refused tokens.
		main.getListView().performItemClick(null, 3, 3);
		RecordingsActivity recordings = follow(main, RecordingsActivity.class);
		recordings.getListView().performItemClick(null, 0, 0);
		final Activity completed = follow(recordings, CompletedRecordingsActivity.class);
		waitFor("the notice", () -> shadowOf(completed).peekNextStartedActivity() != null);
		assertEquals(main.getString(R.string.exception_invalid_grant), notice(completed));
		// The lost login is also reported as a sent analytics page.
		assertTrue(ATTag.sentPages.contains(ATInternetAnalyticsChapterPages.LoginLost));
		assertTrue(completed.isFinishing());
		// Resuming home rebuilds the menu for the logged-out state.
		home.pause().resume();
		waitFor("the logged-out menu", () -> main.getListAdapter().getCount() == 4);
	}

	@Test
	public void theLicenceNoticesAreOnExternalStorageAfterStart()
	{
		// a start with the storage mounted
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		((App) RuntimeEnvironment.getApplication()).onCreate();
		File folder = new File(Environment.getExternalStorageDirectory(), "ProgrammManager");
		// A missing file has length 0, so a positive length shows each file was copied with
		// content.
		assertTrue(new File(folder, "LICENSE-2.0.txt").length() > 0);
		assertTrue(new File(folder, "Android-ViewPagerIndicator-Notice.txt").length() > 0);
	}
}
