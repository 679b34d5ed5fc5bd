/*
 * The constructor registers this adapter as the tab host's listener, the pager's adapter and a
 * page listener. addTab keeps tabs and the tab host in the same order, so a tab index is also a
 * page position. getItem makes a page's fragment from its TabInfo, and instantiateItem and
 * getFragment cache fragments by position. Selecting either side selects the other, and the call
 * coming back finds the right item already current.
 */
package de.meldalio.android.epg.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;

import de.meldalio.android.epg.activity.IAdditionalOnSelectedPageListener;
import de.meldalio.android.epg.view.FragmentViewPager;
import de.meldalio.android.epg.widget.TabInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins a TabHost and a pager: each tab is a fragment page, and choosing a tab or swiping a page
 * selects the other.
 */
public class TabAdapter extends FragmentPagerAdapter implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener
{
	private final Context context;
	private final TabHost tabHost;
	private final FragmentViewPager viewPager;
	private final IAdditionalOnSelectedPageListener listener;
	private final List<TabInfo> tabs = new ArrayList<TabInfo>();
	/**
	 * Fragments by page position, filled both by the pager and by getFragment.
	 */
	private final SparseArray<Fragment> fragments = new SparseArray<Fragment>();

	public TabAdapter(FragmentActivity activity, TabHost tabHost, FragmentViewPager pager, IAdditionalOnSelectedPageListener listener)
	{
		super(activity.getSupportFragmentManager());
		this.context = activity;
		this.tabHost = tabHost;
		this.viewPager = pager;
		this.listener = listener;
		tabHost.setOnTabChangedListener(this);
		pager.setAdapter(this);
		pager.addOnPageChangeListener(this);
	}

	public void addTab(TabHost.TabSpec tabSpec, Class<?> fragmentClass, Bundle args)
	{
		// The pages show the content; the tab host only needs an empty view per tab.
		tabSpec.setContent(new TabHost.TabContentFactory()
		{
			@Override
			public View createTabContent(String tag)
			{
				return new View(context);
			}
		});
		tabs.add(new TabInfo(tabSpec.getTag(), fragmentClass, args));
		tabHost.addTab(tabSpec);
		// Tells the pager that getCount has grown.
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return tabs.size();
	}

	@Override
	public Fragment getItem(int position)
	{
		TabInfo info = tabs.get(position);
		// Makes a new fragment on each call; FragmentPagerAdapter asks only when its fragment
		// manager holds none for the position.
		return Fragment.instantiate(context, info.getTabClass().getName(), info.getArguments());
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		// super may return a fragment the fragment manager restored rather than one from getItem,
		// so the one actually shown is recorded.
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		fragments.put(position, fragment);
		return fragment;
	}

	/**
	 * The page's fragment: the one the pager shows, or a new one before the pager made it.
	 */
	public Fragment getFragment(int position)
	{
		// A fragment made here is not added to the manager; once the pager instantiates the page,
		// instantiateItem overwrites the entry with the fragment it shows.
		if (fragments.get(position) == null)
			fragments.put(position, getItem(position));
		return fragments.get(position);
	}

	@Override
	public void onTabChanged(String tabId)
	{
		viewPager.setCurrentItem(tabHost.getCurrentTab());
	}

	@Override
	public void onPageSelected(int position)
	{
		// Selecting the tab must not move the focus away from the pager.
		TabWidget widget = tabHost.getTabWidget();
		int focusability = widget.getDescendantFocusability();
		widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		tabHost.setCurrentTab(position);
		// The old focusability is restored right after the tab switch.
		widget.setDescendantFocusability(focusability);
		if (listener != null)
			listener.handleOnSelectedPageListener(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
	}
}
