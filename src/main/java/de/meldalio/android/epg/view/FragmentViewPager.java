/*
 * A plain ViewPager with only the layout-inflation constructor; it adds no behaviour of its own.
 */
package de.meldalio.android.epg.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager that hosts the fragments of a tab screen, driven by TabAdapter.
 */
public class FragmentViewPager extends ViewPager
{
	public FragmentViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
