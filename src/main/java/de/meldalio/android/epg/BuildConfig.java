package de.meldalio.android.epg;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public final static boolean DEBUG = false;
    public final static String APPLICATION_ID = "de.meldalio.android.epg";
    public final static String BUILD_TYPE = "release";
    public final static String FLAVOR = "entertain";
    public final static int VERSION_CODE = 32;
    public final static String VERSION_NAME = "3.0.18";
}
