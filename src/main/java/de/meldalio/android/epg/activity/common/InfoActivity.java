/*
 * Shows the app's version on a screen that slides in from the bottom and slides back out when back
 * is pressed.
 */
package de.meldalio.android.epg.activity.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import de.meldalio.android.epg.App;
import de.meldalio.android.epg.R;
import de.meldalio.android.epg.activity.actionbar.BaseActionBarActivity;
import de.meldalio.android.epg.annotations.Annotations;

/**
 * The app's version and the notices of the licences it uses.
 */
public class InfoActivity extends BaseActionBarActivity
{
	@Annotations.ViewMapping(resourceId = R.id.info_version)
	private TextView version;

	public static void openInfoActivity(Activity activity)
	{
		activity.startActivity(new Intent(activity, InfoActivity.class));
		// Slides in from the bottom like search and settings; onBackPressed plays it back.
		activity.overridePendingTransition(R.anim.bottom_to_top, R.anim.hold);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout is set first so its views exist when initializeView runs.
		setContentView(R.layout.info);
		initializeView();
		setActionBarTitle(R.string.info_actionbar_title);
		// The info_version string gets App.getAppVersion() as its format argument.
		version.setText(getString(R.string.info_version, App.getAppVersion()));
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Called after super.onBackPressed, which finishes the activity, so the transition applies
		// to closing it.
		overridePendingTransition(R.anim.hold, R.anim.top_to_bottom);
	}
}
