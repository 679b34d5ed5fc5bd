package com.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import de.meldalio.android.epg.R;

/**
 * Stand-in for Android-ViewPagerIndicator's TabPageIndicator (the library is served only as an
 * apklib): a scrollable row of TabViews, one per page of a ViewPager whose adapter is a
 * TitleProvider. A tap selects the page, the selected page's tab is selected, and the edge
 * indicators are told when tabs lie beyond the left or right edge.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener
{
	public interface OnChangeVisibilityEdgeIndicators
	{
		void onRightEdgeIndicatorVisibilityChanged(int visibility);

		void onLeftEdgeIndicatorVisibilityChanged(int visibility);
	}

	/** The widest a tab may be; 0 for no limit. Read by TabView. */
	int mMaxTabWidth;

	private final LinearLayout tabLayout;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private OnChangeVisibilityEdgeIndicators edgeIndicators;

	public TabPageIndicator(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		tabLayout = new LinearLayout(context);
		addView(tabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager pager)
	{
		viewPager = pager;
		pager.addOnPageChangeListener(this);
		TitleProvider titles = (TitleProvider) pager.getAdapter();
		tabLayout.removeAllViews();
		for (int i = 0; i < pager.getAdapter().getCount(); i++)
		{
			TabView tab = (TabView) LayoutInflater.from(getContext()).inflate(R.layout.vpi__tab, tabLayout, false);
			tab.init(this, titles.getTitle(i), titles.getIcon(i), i);
			tab.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					viewPager.setCurrentItem(((TabView) view).getIndex());
				}
			});
			tabLayout.addView(tab);
		}
		selectTab(pager.getCurrentItem());
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener)
	{
		this.listener = listener;
	}

	public void setOnChangeVisibilityEdgeIndicators(OnChangeVisibilityEdgeIndicators edgeIndicators)
	{
		this.edgeIndicators = edgeIndicators;
	}

	private void selectTab(int position)
	{
		for (int i = 0; i < tabLayout.getChildCount(); i++)
			tabLayout.getChildAt(i).setSelected(i == position);
		View tab = tabLayout.getChildAt(position);
		if (tab != null)
			smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
	}

	@Override
	protected void onScrollChanged(int left, int top, int oldLeft, int oldTop)
	{
		super.onScrollChanged(left, top, oldLeft, oldTop);
		updateEdgeIndicators();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		updateEdgeIndicators();
	}

	private void updateEdgeIndicators()
	{
		if (edgeIndicators == null)
			return;
		edgeIndicators.onLeftEdgeIndicatorVisibilityChanged(getScrollX() > 0 ? VISIBLE : GONE);
		edgeIndicators.onRightEdgeIndicatorVisibilityChanged(getScrollX() + getWidth() < tabLayout.getWidth() ? VISIBLE : GONE);
	}

	@Override
	public void onPageSelected(int position)
	{
		selectTab(position);
		if (listener != null)
			listener.onPageSelected(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		if (listener != null)
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
		if (listener != null)
			listener.onPageScrollStateChanged(state);
	}
}
