package com.viewpagerindicator;

/**
 * Stand-in for Android-ViewPagerIndicator's TitleProvider (see TabPageIndicator): the pager
 * adapter gives each page's title and icon as resource ids.
 */
public interface TitleProvider
{
	int getTitle(int position);

	int getIcon(int position);
}
