/*
 * Routes the content views, menu inflater, title changes and lifecycle calls of this BaseActivity
 * through one AppCompatDelegate, which getDelegate makes on first use. Every setContentView and
 * addContentView goes to the delegate, whose layout holds the support action bar. Create calls
 * reach the delegate before super; the later callbacks reach it after super.
 */
package de.meldalio.android.epg.activity.actionbar;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatDelegate;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import de.meldalio.android.epg.activity.BaseActivity;

/**
 * A BaseActivity with appcompat's action bar, through an AppCompatDelegate: its menu inflater
 * attaches support action providers, such as the date picker.
 */
public abstract class BaseActionBarActivity extends BaseActivity
{
	private AppCompatDelegate delegate;

	private AppCompatDelegate getDelegate()
	{
		if (delegate == null)
			delegate = AppCompatDelegate.create(this, null);
		return delegate;
	}

	public void setActionBarTitle(int resId)
	{
		getDelegate().getSupportActionBar().setTitle(resId);
	}

	public void setActionBarTitle(CharSequence title)
	{
		getDelegate().getSupportActionBar().setTitle(title);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The view factory is installed and the delegate created before super.onCreate, so views
		// inflated from then on already get appcompat's versions.
		getDelegate().installViewFactory();
		getDelegate().onCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		// The delegate finishes its set-up after the activity's own, once the content view exists.
		getDelegate().onPostCreate(savedInstanceState);
	}

	@Override
	public MenuInflater getMenuInflater()
	{
		return getDelegate().getMenuInflater();
	}

	@Override
	public void setContentView(int layoutResID)
	{
		getDelegate().setContentView(layoutResID);
	}

	@Override
	public void setContentView(View view)
	{
		getDelegate().setContentView(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params)
	{
		getDelegate().setContentView(view, params);
	}

	@Override
	public void addContentView(View view, ViewGroup.LayoutParams params)
	{
		getDelegate().addContentView(view, params);
	}

	@Override
	protected void onPostResume()
	{
		super.onPostResume();
		getDelegate().onPostResume();
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color)
	{
		super.onTitleChanged(title, color);
		// Forwarded so that setTitle also shows on the support action bar.
		getDelegate().setTitle(title);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		getDelegate().onConfigurationChanged(newConfig);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		getDelegate().onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		getDelegate().onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The delegate is torn down after the activity's own onDestroy.
		getDelegate().onDestroy();
	}

	@Override
	public void invalidateOptionsMenu()
	{
		// Replaces the platform call entirely: the delegate rebuilds the menu, and super is not
		// called.
		getDelegate().invalidateOptionsMenu();
	}
}
