/*
 * Holds app-wide tuning values and fixed image sizes in dp for channel logos, broadcast images,
 * taste-test images and video-on-demand images. The static initializer picks the refresh timer
 * period from the device API level when the class is first loaded.
 */
package de.meldalio.android.epg;

import android.os.Build;

public class AppProperties 
{
	/**
	 * The initial 500 is overwritten by the static block below, which runs after this field
	 * initializer because it comes later in the source.
	 */
	public static int RefreshTimerPeriod = 500;
	public static int TvProgramStartOffset = 3;
	public static long SwypeTimerDelay = 1000;
	
	public static class ChannelLogoImageSizeInDp
	{
		public static final int SmallWidth = 90;
		public static final int SmallHeight = 67;
		
		public static final int LargeWidth = 288;
		public static final int LargeHeight = 217;
		
		public static final int GalleryWidth = 75;
		public static final int GalleryHeight = 44;
		
		public static final int ListWidth = 49;
		public static final int ListHeight = 45;
	}
	
	public static class BroadcastImageSizeinDp
	{
		public static final int SmallWidth = 89;
		public static final int SmallHeight = 67;
		
		public static final int LargeWidth = 288;
		public static final int LargeHeight = 217;
	}
	
	public static class TasteTestImageSizeInDp
	{			
		public static final int LargeWidth = 228;
		public static final int LargeHeight = 327;
	}
	
	public static class VodImageSizeInDp
	{
		public static final int SmallWidth = 62;
		public static final int SmallHeight = 87;
		
		public static final int LargeWidth = 154;
		public static final int LargeHeight = 217;
	}
	
	/**
	 * The test is an exact match, so only API level 10 gets 2000; API levels 9 and 11 both get
	 * 500.
	 */
	static
	{
		// use a larger timer interval on api level 10 (android 2.3) devices
		if(Build.VERSION.SDK_INT == 10)
			RefreshTimerPeriod = 2000;
		else
			RefreshTimerPeriod = 500;
	}
}
