package de.meldalio.android.epg.activity.common;

import android.content.Intent;
import android.os.Bundle;

import de.meldalio.HandlerExecutorService;
import de.meldalio.android.epg.App;
import de.meldalio.android.epg.R;
import de.meldalio.android.epg.activity.ActivityNotificationUtils;
import de.meldalio.android.epg.activity.BaseActivity;
import de.meldalio.android.security.SettingsMigrationV1;
import de.meldalio.android.util.tagging.ATInternetAnalyticsChapterPages;
import de.meldalio.epg.backend.ServiceAccountManager;
import de.meldalio.epg.backend.ServiceClientCache;
import de.meldalio.epg.common.ClearCacheReason;
import de.meldalio.epg.frontend.ApplicationClient;
import de.meldalio.util.Log.Logger;
import de.meldalio.util.concurrent.CallableTask;
import de.meldalio.util.concurrent.Task;

import java.util.List;

/**
 * Shows the splash for 2000 ms, then opens MainActivity unless back was pressed meanwhile.
 */
public class SplashActivity extends BaseActivity {
	private static final String TAG = SplashActivity.class.getName();

	/** The display timer of the current resume; onPause drops it, so only its own timer opens MainActivity. */
	private Task<Void> displayTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Logger.instance.d(TAG, "Enter onCreate");

		setContentView(R.layout.splash);

		// Clear select date
		App.setSelectedDate(null);

		SettingsMigrationV1.migrateData();

		// clear caches
		ServiceClientCache.clearCache(ClearCacheReason.ApplicationRestart);
		ServiceAccountManager.clearCache(ClearCacheReason.ApplicationRestart);

		// ATI Ladevorgang der Startseite
		ApplicationClient.tagPage(ATInternetAnalyticsChapterPages.EnterStartpage);

		Logger.instance.d(TAG, "Leave onCreate");
	}

	@Override
	protected void onResume() {
		Logger.instance.d(TAG, "Enter onResume");

		if (App.isCrashed()) {
			finish();
			App.setCrashed(false);
			App.exit();
		}

		super.onResume();

		// Reset on every resume, so an earlier back press does not block this start.
		App.setLeaved(false);

		// This is a fire and forget operation
		ApplicationClient.getUsersChannels().toVoid();

		final Task<Void> taskDisplayTimer = Task.fromResult((Void) null).delay(2000);
		displayTimer = taskDisplayTimer;
		// Only the display timer is awaited; the channel request above is not.
		Task<List<Task<Void>>> allFinished = Task.whenAll(taskDisplayTimer);

		allFinished
				.continueWith(new CallableTask<Void, List<Task<Void>>>() {
					@Override
					public Void call(Task<List<Task<Void>>> task) throws Exception {
						try {
							// A failed wait is only printed, so MainActivity still starts.
							task.get();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Set by onBackPressed during the wait; prevents opening MainActivity
						// after the user left. A timer of an earlier resume opens nothing.
						if (!App.hasLeaved() && displayTimer == taskDisplayTimer) {
							Intent intent = new Intent(SplashActivity.this, MainActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							SplashActivity.this.startActivity(intent);
							// Replaces the default transition, which FLAG_ACTIVITY_NO_ANIMATION
							// suppresses, with a fade.
							SplashActivity.this.overridePendingTransition(R.anim.alpha, R.anim.hold);
							// Finished so back from MainActivity does not return to the splash.
							SplashActivity.this.finish();
							Logger.instance.d(TAG, "Starting MainActivity.");
						}
						return null;
					}
				}, new HandlerExecutorService())
				.continueWith(ActivityNotificationUtils.errorCallback(SplashActivity.this), new HandlerExecutorService());

		Logger.instance.d(TAG, "Leave onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A pending display timer is dropped; the next onResume starts a new one.
		displayTimer = null;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		Logger.instance.d(TAG, "Enter onBackPressed");
		// Um zu verhindern, dass die MainActivity geoeffnet wird, setzen
		// wir einen Marker, der dann nach der Wartezeit in onResume abgefragt wird.
		App.setLeaved(true);
		
		Logger.instance.d(TAG, "Leave onBackPressed");
	}
}
