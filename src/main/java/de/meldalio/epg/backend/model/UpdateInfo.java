package de.meldalio.epg.backend.model;

import com.google.gson.annotations.SerializedName;

/**
 * Application update information.
 */
public class UpdateInfo {
    /** The target system for this update. */
    @SerializedName("system")
    private String system;

    /** The interval in which this update should be shown. */
    @SerializedName("interval")
    private long interval;

    /** Link to the app in an app store. */
    @SerializedName("applink")
    private String applink;

    /**
     * Update text to show to the user.
     */
    @SerializedName("updatetext")
    private String updatetext;

    /**
     * Update title to show to the user.
     */
    @SerializedName("updatetitle")
    private String updatetitle;

    /**
     * Gets the system related to the update.
     *
     * @return The system related to the update.
     */
    public String getSystem() {
        // There are no setters, so every field here is filled only by Gson from the JSON.
        return system;
    }

    /**
     * Gets the interval for the update.
     *
     * @return The interval for the update.
     */
    public long getInterval() {
        // The unit is not fixed here. The value is 0 when the JSON omits interval.
        return interval;
    }

    /**
     * Gets the link to the app in an app store.
     *
     * @return the applink
     */
    public String getAppLink() {
        // The JSON key stays applink whatever the getter is called. @SerializedName fixes the key,
        // so renaming the field does not change the wire format.
        return applink;
    }

    /**
     * Gets the update title.
     *
     * @return the update title
     */
    public String getUpdateTitle() {
        return updatetitle;
    }

    /**
     * Gets the update text.
     *
     * @return the update text
     */
    public String getUpdateText() {
        return updatetext;
    }
}
