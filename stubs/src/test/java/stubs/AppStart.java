package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.meldalio.android.epg.EpgTestRunner;
import de.meldalio.android.epg.R;
import de.meldalio.android.epg.activity.common.MainActivity;
import de.meldalio.android.epg.activity.common.SplashActivity;
import de.meldalio.epg.backend.ServiceClientContext;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.backend.BackendServer;

/**
 * The start: the host's part of running the app here. It starts the backend replacement, lets
 * Robolectric (the host) create App from the manifest, points the app at the replacement, launches
 * the launcher activity, follows it to the home screen, prints what the screen shows and saves it
 * as target/screens/home.png. Run it with the README's start command.
 */
@RunWith(EpgTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart
{
	@Test
	public void start() throws Exception
	{
		BackendServer server = BackendServer.start();
		try
		{
			ServiceClientContext.instance.setCodiBaseServiceUrl(server.getBaseUrl());
			ServiceClientContext.instance.setTokenServiceUrl(server.getTokenUrl());

			Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().visible().get();
			System.out.println("Splash screen shown; the backend replacement runs at " + server.getBaseUrl());
			Intent next = null;
			for (long end = System.currentTimeMillis() + 20000; next == null && System.currentTimeMillis() < end; Thread.sleep(20))
			{
				shadowOf(Looper.getMainLooper()).idle();
				next = shadowOf(splash).getNextStartedActivity();
			}
			if (next == null)
				throw new IllegalStateException("The splash screen started nothing.");
			MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
			View busy = main.findViewById(R.id.overview_recommendations_busy);
			for (long end = System.currentTimeMillis() + 20000; (busy.getVisibility() == View.VISIBLE || main.getListAdapter() == null) && System.currentTimeMillis() < end; Thread.sleep(20))
				shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(500);
			shadowOf(Looper.getMainLooper()).idle();

			System.out.println("Home screen (" + main.getClass().getSimpleName() + ") shows:");
			print(main.getWindow().getDecorView(), "  ");
			View screen = main.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			File file = new File("target/screens/home.png");
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file))
			{
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Saved " + file.getAbsolutePath());
		}
		finally
		{
			server.stop();
		}
	}

	private static void print(View view, String indent)
	{
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(indent + ((TextView) view).getText());
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent);
		}
	}
}
