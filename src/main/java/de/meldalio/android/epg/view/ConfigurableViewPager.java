/*
 * Turns a ViewPager's touch handling on and off with one flag. While swipeable is false, both
 * touch entry points return false without reaching the parent pager, so no swipe can start.
 */
package de.meldalio.android.epg.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A pager whose swiping can be turned off, as in edit mode.
 */
public class ConfigurableViewPager extends ViewPager
{
	private boolean swipeable = true;

	public ConfigurableViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setSwipeable(boolean swipeable)
	{
		this.swipeable = swipeable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		// The && short-circuits, so when swiping is off the parent pager never sees the event.
		return swipeable && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return swipeable && super.onTouchEvent(event);
	}
}
