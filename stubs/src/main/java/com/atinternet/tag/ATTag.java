package com.atinternet.tag;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the AT Internet analytics SDK, which no reachable registry serves: it sends
 * nothing and keeps the pages it is asked to tag in sentPages.
 */
public class ATTag
{
	public static final List<String> sentPages = Collections.synchronizedList(new ArrayList<String>());

	public static ATTag init(Context context, String subdomain, String siteId, String subSite)
	{
		return new ATTag();
	}

	public void setModeHttps(boolean https)
	{
	}
}
