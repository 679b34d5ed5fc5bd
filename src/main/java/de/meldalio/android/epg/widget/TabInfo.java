/*
 * Immutable record for one tab holding a tag string, a Class reference and an argument Bundle; the
 * constructor stores each as given without null checks, and each getter returns the stored
 * reference.
 */
package de.meldalio.android.epg.widget;

import android.os.Bundle;

public class TabInfo
{
    private final String tag;
    private final Class<?> tabClass;
    private final Bundle arguments;
    
    public TabInfo(String inTag, Class<?> inTabClass, Bundle inArguments)
    {
        tag = inTag;
        tabClass = inTabClass;
        arguments = inArguments;
    }
    
    public Bundle getArguments()
    {
        return arguments;
    }
    
    public Class<?> getTabClass()
    {
        return tabClass;
    }
    
    public String getTag()
    {
        return tag;
    }
}
