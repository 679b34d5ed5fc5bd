/*
 * Builds image URLs that route through a scaling server, with sizes given in device pixels. The
 * server URL, client id and display density are each read once and kept in static fields. If
 * either server value is null or empty, or the source url is, the url is returned unchanged.
 */
package de.meldalio;

import de.meldalio.android.epg.App;
import de.meldalio.epg.backend.PlatformProperties;

import java.net.URLEncoder;

public class ImageScalingUtils
{
	private static final String TAG = ImageScalingUtils.class.getName();

	private static float scale = 0;
	
	private static String scalingServerUrl;
	private static String scalingServerClientId;

	public static int getPixelForDp(int dp)
	{
		// A scale of 0 means the density has not been read yet.
		if (scale == 0)
		{
			scale = App.getAppContext().getResources().getDisplayMetrics().density;
		}
		
		// Adding 0.5 before truncating rounds to the nearest pixel: 33 dp at density 1.5 gives
		// 49.5 + 0.5 = 50.
		return (int) (dp * scale + 0.5f);
	}
	
	private static String getScalingServerClientId()
	{
		if (scalingServerClientId == null)
		{
			scalingServerClientId = PlatformProperties.getImageScalingServerClient();
		}
		
		return scalingServerClientId;
	}

	public static String getScalingServerImageUrl(String url, int dpWidth, int dpHeight)
	{
		if (!StringUtils.IsNullOrEmpty(getScalingServerUrl()) && !StringUtils.IsNullOrEmpty(getScalingServerClientId()))
		{
			try
			{
				if (!StringUtils.IsNullOrEmpty(url))
				{
					// Height goes into y and width into x. The source is URL-encoded as UTF-8 so
					// its own query characters survive; if formatting fails, the original url is
					// returned.
					url = String.format("%s?client=%s&y=%d&x=%d&src=%s", getScalingServerUrl(), getScalingServerClientId(), getPixelForDp(dpHeight), getPixelForDp(dpWidth), URLEncoder.encode(url, "UTF-8"));
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		return url;
	}
	
	private static String getScalingServerUrl()
	{
		if (scalingServerUrl == null)
		{
			scalingServerUrl = PlatformProperties.getImageScalingServerUrl();
		}
		
		return scalingServerUrl;
	}
}
