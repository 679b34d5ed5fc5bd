/*
 * Lets the object in edit mode take over the back button.
 */
package de.meldalio.android.epg.activity.watchlist;

public interface IEditModeBackPressed {
	
	void handleBackPressed();

}
