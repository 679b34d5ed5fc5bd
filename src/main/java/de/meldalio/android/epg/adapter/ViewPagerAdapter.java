/*
 * Feeds a fragment pager from a map of list fragments keyed by page position. It also supplies
 * each tab's title and icon resource ids, taken from the fragment at that position.
 */
package de.meldalio.android.epg.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.viewpagerindicator.TitleProvider;

import de.meldalio.android.epg.fragments.BaseSwypeListFragment;

import java.util.HashMap;

public class ViewPagerAdapter extends FragmentPagerAdapter implements TitleProvider {

	/**
	 * The map is kept by reference, not copied. Its keys must run from 0 to size-1, because
	 * getCount uses the map's size and every lookup uses the position as the key.
	 */
	private HashMap<Integer, BaseSwypeListFragment> fragmentHashMap;

	public ViewPagerAdapter(FragmentManager fragmentManager, HashMap<Integer, BaseSwypeListFragment> fragmentHashMap) {
		super(fragmentManager);
		this.fragmentHashMap = fragmentHashMap;
	}

	@Override
	public int getCount() {
		return fragmentHashMap.size();
	}

	@Override
	public int getIcon(int position) {
		// Returns a drawable resource id, not a drawable.
		return fragmentHashMap.get(position).getTabIconResource();
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentHashMap.get(position);
	}

	@Override
	public int getTitle(int position) {
		return fragmentHashMap.get(position).getTabTitleResource();
	}
}
