package de.meldalio.android.epg;

import android.content.Intent;

import de.meldalio.android.util.tagging.ATInternetAnalyticsChapterPages;
import de.meldalio.epg.frontend.ApplicationClient;

/**
 * App.onCreate installs this as the default handler, so it receives uncaught exceptions from any
 * thread that has no handler of its own.
 */
public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler 
{
	@Override
	public void uncaughtException(Thread thread, Throwable ex) 
	{
		ApplicationClient.tagPage(ATInternetAnalyticsChapterPages.UnhandledExceptions);
		// Print the crashed thread and the exception message
		System.out.println("You crashed thread: " + thread.getName());
		System.out.println("Exception was: " + ex.getMessage());
		// Print a complete stacktrace
		ex.printStackTrace();
		// Bring up the home screen
		final Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		// The intent is started from the application context rather than an activity, so it needs
		// FLAG_ACTIVITY_NEW_TASK.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		App.getAppContext().startActivity(intent);
		// Terminate the current instance of the virtual machine
		System.exit(0);
		}
}
