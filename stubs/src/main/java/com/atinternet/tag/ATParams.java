package com.atinternet.tag;

/**
 * Stand-in for the AT Internet analytics SDK's tag parameters (see ATTag): sending a tag records
 * its page in ATTag.sentPages.
 */
public class ATParams
{
	private String page;

	public void setPage(String page)
	{
		this.page = page;
	}

	public void xt_sendTag()
	{
		ATTag.sentPages.add(page);
	}
}
