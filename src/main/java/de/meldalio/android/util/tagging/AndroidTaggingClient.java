/*
 * Sends page tags to AT Internet: the constructor initialises the ATTag library in HTTPS mode with
 * site values from PlatformProperties, and tagPage logs the page and sends it as an ATParams tag.
 */
package de.meldalio.android.util.tagging;

import android.content.Context;

import com.atinternet.tag.ATParams;
import com.atinternet.tag.ATTag;

import de.meldalio.epg.backend.PlatformProperties;
import de.meldalio.util.Log.Logger;
import de.meldalio.util.tagging.ITaggingClient;

public class AndroidTaggingClient implements ITaggingClient
{
    private final static String TAG = AndroidTaggingClient.class.getName();

    private boolean successInit = false;
    public AndroidTaggingClient(Context context)
    {
        try
        {
            ATTag.init(context, PlatformProperties.getAtiSubdomain(), PlatformProperties.getAtiSiteId(), PlatformProperties.getAtiSubSite()).setModeHttps(true);
            successInit = true;
        }
        catch (Throwable e)
        {
            // Any Throwable, including errors, leaves successInit false, which makes every tagPage
            // call do nothing.
            Logger.instance.w(TAG, "AT-Internet was not initialized successfully.", e);
        }
    }

    @Override
    public void tagPage(String page)
    {
        if (successInit)
        {
            Logger.instance.d(TAG, "tagPage: " + page);

            ATParams atp = new ATParams();
            atp.setPage(page);
            atp.xt_sendTag();
        }
    }
}
