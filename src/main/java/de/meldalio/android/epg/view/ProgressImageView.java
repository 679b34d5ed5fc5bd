/*
 * Shows a default drawable at once, then replaces it with a bitmap fetched for a URL. The bytes
 * come from the shared taskImage factory and are decoded in one continuation. A second
 * continuation, given a HandlerExecutorService, sets the bitmap. currentUrl is the only state
 * tying a late result to the call that is still current.
 */
package de.meldalio.android.epg.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import de.meldalio.HandlerExecutorService;
import de.meldalio.StringUtils;
import de.meldalio.util.concurrent.CallableTask;
import de.meldalio.util.concurrent.CallableValue;
import de.meldalio.util.concurrent.Task;

import java.net.URL;

/**
 * An image loaded from a URL through taskImage. The default image shows while it loads and when
 * there is no URL or the download fails. Rows are recycled, so a result for an older URL is
 * dropped.
 */
public class ProgressImageView extends ImageView
{
	/**
	 * Must be set before loadImage gets a non-empty URL; it is static, so every instance shares
	 * one downloader.
	 */
	public static CallableValue<Task<byte[]>, URL> taskImage;

	private String currentUrl;

	public ProgressImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * @param defaultImageResourceId
	 *            the drawable for a missing image, 0 for none
	 */
	public void loadImage(final String url, final int defaultImageResourceId)
	{
		// Recorded first, so a download still running for an earlier URL sees a different value
		// and drops its bitmap.
		currentUrl = url;
		// The default shows while loading and stays whenever a step below stops early; resource 0
		// clears the image.
		setImageResource(defaultImageResourceId);
		if (StringUtils.IsNullOrEmpty(url))
			return;
		Task<byte[]> download;
		try
		{
			download = taskImage.call(new URL(url));
		}
		catch (Exception e)
		{
			// A malformed URL or a failing taskImage call leaves the default image in place.
			return;
		}
		download.continueWith(new CallableTask<Bitmap, byte[]>()
		{
			@Override
			public Bitmap call(Task<byte[]> task) throws Exception
			{
				byte[] data = task.get();
				// BitmapFactory gives null for bytes it cannot decode, and the next step checks
				// for that.
				return BitmapFactory.decodeByteArray(data, 0, data.length);
			}
		}).continueWith(new CallableTask<Void, Bitmap>()
		{
			@Override
			public Void call(Task<Bitmap> task) throws Exception
			{
				Bitmap bitmap = task.getRaw();
				// Drops both undecodable and stale results: after loadImage(a) and then
				// loadImage(b), a late bitmap for a fails the equals check.
				if (bitmap != null && url.equals(currentUrl))
					setImageBitmap(bitmap);
				return null;
			}
		}, new HandlerExecutorService());
	}
}
