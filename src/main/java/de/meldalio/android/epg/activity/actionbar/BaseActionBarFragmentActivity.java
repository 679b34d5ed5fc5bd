/*
 * Adds title setters to AppCompatActivity, which manages its own delegate, so no lifecycle
 * forwarding is needed here.
 */
package de.meldalio.android.epg.activity.actionbar;

import android.support.v7.app.AppCompatActivity;

/**
 * A fragment activity with appcompat's action bar.
 */
public abstract class BaseActionBarFragmentActivity extends AppCompatActivity
{
	public void setActionBarTitle(int resId)
	{
		getSupportActionBar().setTitle(resId);
	}

	public void setActionBarTitle(CharSequence title)
	{
		getSupportActionBar().setTitle(title);
	}
}
