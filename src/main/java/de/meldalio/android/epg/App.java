/*
 * Sets up process-wide state when the application starts and exposes it through static accessors.
 * onCreate installs the logger, the default locale, the crash handler and the singleton clients
 * and factories that other code reads through static fields, then copies two bundled text assets
 * to external storage. The accessors cover the application context, a cached version name, crash
 * and leave flags, and a selected date that is never returned earlier than the current day.
 * getAppContext returns null until onCreate has run, so getAppVersion and the crash handler depend
 * on onCreate running first.
 */
package de.meldalio.android.epg;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Environment;

import de.meldalio.DateUtils;
import de.meldalio.HandlerExecutorService;
import de.meldalio.android.epg.backend.AndroidServiceClientContext;
import de.meldalio.android.epg.backend.AndroidServiceClientContextAuthentication;
import de.meldalio.android.epg.view.ProgressImageView;
import de.meldalio.android.epg.viewmodel.AndroidModelFactory;
import de.meldalio.android.util.tagging.AndroidTaggingClient;
import de.meldalio.epg.backend.FeatureId;
import de.meldalio.epg.backend.PlatformId;
import de.meldalio.epg.backend.PlatformProperties;
import de.meldalio.epg.backend.ServiceClientCache;
import de.meldalio.epg.backend.ServiceClientContext;
import de.meldalio.epg.backend.ServiceClientContextAuthentication;
import de.meldalio.epg.frontend.ApplicationClient;
import de.meldalio.epg.frontend.model.abstracts.ModelFactory;
import de.meldalio.http.client.ImageClient;
import de.meldalio.http.client.ImageClientFroyo;
import de.meldalio.http.client.RestClient;
import de.meldalio.http.client.RestClientFroyo;
import de.meldalio.util.Log.Logger;
import de.meldalio.util.concurrent.CallableValue;
import de.meldalio.util.concurrent.Task;
import de.meldalio.util.concurrent.TaskException;
import de.meldalio.util.concurrent.TaskFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.Locale;

public class App extends Application
{
	private static final String TAG = App.class.getName();
	/**
	 * Cached version name; null means it has not been looked up yet.
	 */
	private static String appVersion;
	/**
	 * Assigned once in onCreate and null before that.
	 */
	private static Context applicationContext = null;
	/**
	 * May hold null or a past date; getSelectedDate replaces either with the current day before
	 * returning.
	 */
	private static Calendar selectedDate = null;

	public static String updateInfoFileName = "updateinfo.json";
	
	private static boolean isCrashed = false;
	private static boolean hasLeaved = false;

	/**
	 * Ends the whole process with status 0 straight away, without finishing any activity.
	 */
	public static void exit()
	{
		Logger.instance.d(TAG, "kill application");
		System.exit(0);
	}

	public static Context getAppContext()
	{
		return App.applicationContext;
	}

	public static String getAppVersion()
	{
		// The package info is read only on the first call. A failed lookup caches "Unknown", so
		// later calls return that value and never retry.
		if(appVersion == null)
		{
			try 
			{
				appVersion = App.getAppContext().getPackageManager().getPackageInfo(App.getAppContext().getPackageName(), 0).versionName;
			}
			catch (PackageManager.NameNotFoundException e) 
			{
				appVersion = "Unknown";
				e.printStackTrace();
			}
		}
		return appVersion;
	}
	
	public static Calendar getSelectedDate()
	{
		// A stored date earlier than today, or no stored date, is replaced by today and kept. For
		// example, a date set to yesterday comes back as today, and later calls return today as
		// well.
		Calendar currentDate = DateUtils.getCurrentDay();
		
		if(App.selectedDate == null || App.selectedDate.before(currentDate))
			App.selectedDate = currentDate;
		
		// A clone is returned, so a caller that changes it does not change the stored date.
		return (Calendar)App.selectedDate.clone();
	}

	public static boolean isCrashed()
	{
		return isCrashed;
	}
	
	public static void setCrashed(boolean value)
	{
		isCrashed = value;
	}
	
	public static boolean hasLeaved()
	{
		return hasLeaved;
	}
	
	public static void setLeaved(boolean value)
	{
		hasLeaved = value;
	}
	
	public static void setSelectedDate(Calendar value)
	{
		// Stores the caller's object itself, not a copy. Passing null makes the next
		// getSelectedDate fall back to the current day.
		App.selectedDate = value;
	}
		
	@Override
	public void onCreate() 
	{
		super.onCreate();
		// The logger is replaced first, so the log calls below and the objects created after it
		// use this instance.
		Logger.instance = new Logger(null);
		Logger.instance.d(TAG, "Enter onCreate");
				
		// International settings: always load the German locale:
		Locale.setDefault(Locale.GERMANY);
		
        HandlerExecutorService.setCurrentHandler();
		// The context has to be set before the crash handler is installed, because that handler
		// calls App.getAppContext() to launch the home screen.
		App.applicationContext = getApplicationContext();
		
		// Covers every thread that has no handler of its own.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler());
		
		PlatformProperties.setEnvironment(PlatformId.Wirk, FeatureId.Entertain);
		
		
        
        /**
         * SET MODEL INSTANCES 
         **/
		ModelFactory.instance = new AndroidModelFactory();
		RestClient.instance = new RestClientFroyo();
		ImageClient.instance = new ImageClientFroyo();
		// Task exceptions that nothing else handles are only logged here. Returning null satisfies
		// the Void result type.
		TaskFactory.unhandledExceptions = new CallableValue<Void, TaskException>() 
        {
			@Override
			public Void call(TaskException value) 
			{
				Logger.instance.d(TAG, "TaskFactory unhandledException: " + value.toString());
				return null;
			}
		};
		
		// loadData must run before the next line, because the service context is built from the
		// installation id that this data provides.
		ServiceClientContextAuthentication.instance = new AndroidServiceClientContextAuthentication();
		ServiceClientContextAuthentication.instance.loadData();
		ServiceClientContext.instance = new AndroidServiceClientContext(ServiceClientContextAuthentication.instance.getInstallationId());
		ApplicationClient.taggingClient = new AndroidTaggingClient(applicationContext);
		// Hook through which ProgressImageView gets a task that yields the image bytes for a URL,
		// served by ServiceClientCache.
		ProgressImageView.taskImage = new CallableValue<Task<byte[]>, URL>() 
		{
			@Override
			public Task<byte[]> call(URL imageURL) 
			{
				return ServiceClientCache.getImage(imageURL);
			}
		};
		
		// Runs last, after every singleton above is in place.
		this.saveLicenceFile();
		
		Logger.instance.d(TAG, "Leave onCreate");
	}
	
	/**
	 * Copies two asset files into a ProgrammManager folder on external storage, only when the
	 * media is mounted read-write. A file that already exists is left as it is. Any exception is
	 * printed and swallowed, so a copy failure never stops onCreate.
	 */
	private void saveLicenceFile()
	{
		// which storage state?
		try 
		{
			boolean mExternalStorageWriteable = false;
			boolean mExternalStorageAvailable = false;
			String state = Environment.getExternalStorageState();          

			if (Environment.MEDIA_MOUNTED.equals(state)) 
			{
				// We can read and write the media
				mExternalStorageAvailable = mExternalStorageWriteable = true;
			} 
			else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) 
			{
				// We can only read the media
				mExternalStorageAvailable = true;
				mExternalStorageWriteable = false;
			} 
			else 
			{
				// Something else is wrong. It may be one of many other states, 
				//but all we need to know is we can neither read nor write
				mExternalStorageAvailable = mExternalStorageWriteable = false;
			}
			
			// Only the MEDIA_MOUNTED state sets both flags, so read-only media and every other
			// state skip the copy.
			if(mExternalStorageAvailable && mExternalStorageWriteable) 
			{
				AssetManager assetManager = this.getAssets();
				File sdCard = Environment.getExternalStorageDirectory();
				File dir = new File (sdCard.getAbsolutePath() + "/ProgrammManager");
				// The result of mkdirs is not checked. If the folder cannot be created, the
				// FileOutputStream below throws and the outer catch handles it.
				dir.mkdirs();       
				String assetFileNameLicence = "LICENSE-2.0.txt";
				File fileLicence = new File(dir, assetFileNameLicence);
		        InputStream in = null;
		        FileOutputStream out = null;
				
				// The existence check means a file is copied once and never refreshed from the
				// asset.
				if(!fileLicence.exists())
				{
					in = assetManager.open(assetFileNameLicence);		
					out = new FileOutputStream(fileLicence);
					byte[] buffer = new byte[1024];
					int read;
					// With a non-empty buffer, read returns at least one byte or -1, so the loop
					// stops only at end of stream. For example, a 2500-byte asset is written as
					// 1024, 1024 and 452 bytes.
					while((read = in.read(buffer)) > 0)
					{
					        out.write(buffer, 0, read);
					}
					out.close();;                	
					in.close();
				}
				
				String assetFileNameNotice = "Android-ViewPagerIndicator-Notice.txt";
				File fileNotice = new File(dir, assetFileNameNotice);
				
				if(!fileNotice.exists())
				{
					in = assetManager.open(assetFileNameNotice);	
					
					out = new FileOutputStream(fileNotice);
				    
					byte[] buffer = new byte[1024];
					int read;
					while((read = in.read(buffer)) > 0)
					{
					        out.write(buffer, 0, read);
					}
					out.close();
					in.close();
				}
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
